package unnamed;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows the type column of the batch file table (an entry's colour mode) as its name. */
public class FileTypeRenderer extends DefaultTableCellRenderer {

	private final RowTableModel table;

	public FileTypeRenderer(RowTableModel table) {
		this.table = table;
	}

	@Override
	protected void setValue(Object value) {
		// A null cell shows an empty text rather than "null".
		setText(value == null ? "" : value.toString());
	}
}
