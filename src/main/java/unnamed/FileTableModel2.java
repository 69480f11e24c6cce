package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The rows of the batch file table ({@link RowTableModel}): one {@link FileEntry2} a row, columns {@link FileColumn}. */
public class FileTableModel2 extends AbstractTableModel {

	private final RowTableModel owner;
	private final List<FileEntry2> rows = new ArrayList<>();

	public FileTableModel2(RowTableModel owner) {
		this.owner = owner;
	}

	public RowTableModel getOwner() {
		return owner;
	}

	public List<FileEntry2> getRows() {
		// The live list is returned. Rows added through it fire no event; the caller must fire
		// one.
		return rows;
	}

	public FileEntry2 getRow(int row) {
		return rows.get(row);
	}

	public void removeRow(int row) {
		rows.remove(row);
		// An out-of-range row throws from the list before any event is fired.
		fireTableRowsDeleted(row, row);
	}

	/** Drops all rows. */
	public void refresh() {
		// Clears the rows; it does not reload them.
		rows.clear();
		fireTableDataChanged();
	}

	/** The status the table shows for the entry: its message, else its progress in percent. */
	public String stateOf(FileEntry2 entry) {
		// A message hides the progress. Progress 40 with no message shows "40%", and setting the
		// message back to null shows the progress again.
		return entry.getMessage() != null ? entry.getMessage() : entry.getProgress() + "%";
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return FileColumn.values().length;
	}

	@Override
	public String getColumnName(int column) {
		return FileColumn.values()[column].getTitle();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return FileColumn.values()[column].valueOf(rows.get(row));
	}
}
