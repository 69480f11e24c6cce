package unnamed;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The table of the shared files: one row per entry, the columns of {@link FileColumn2}. */
public class FileTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final List<FileEntry> files;

	public FileTableModel(List<FileEntry> files) {
		// The list is kept, not copied. Changes made to it from outside show only after reset().
		this.files = files;
	}

	/**
	 * Takes a model row index; a view row must be converted first, as FileNameCellRenderer does.
	 */
	public FileEntry getEntry(int row) { return files.get(row); }

	@Override
	public int getRowCount() { return files.size(); }

	@Override
	public int getColumnCount() { return FileColumn2.values().length; }

	/**
	 * Columns follow the declaration order of FileColumn2, so reordering its constants reorders
	 * the columns.
	 */
	@Override
	public String getColumnName(int column) { return FileColumn2.values()[column].getTitle(); }

	@Override
	public Class<?> getColumnClass(int column) { return FileColumn2.values()[column].getType(); }

	@Override
	public Object getValueAt(int row, int column) { return FileColumn2.values()[column].valueOf(files.get(row)); }

	/** Only the tick of the selection column can be edited. */
	@Override
	public boolean isCellEditable(int row, int column) { return column == FileColumn2.selectionColumn.getIndex(); }

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Other columns and non-Boolean values are ignored without any error.
		if (column == FileColumn2.selectionColumn.getIndex() && value instanceof Boolean b) {
			files.get(row).setChecked(b);
			fireTableCellUpdated(row, column);
		}
	}

	/** Tells the table that every row may have changed. */
	public void reset() { fireTableDataChanged(); }
}
