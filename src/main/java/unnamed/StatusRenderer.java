package unnamed;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows the status column of the batch file table: the entry's status text, empty when it has none. */
public class StatusRenderer extends DefaultTableCellRenderer {

	private final RowTableModel table;

	public StatusRenderer(RowTableModel table) {
		this.table = table;
	}

	@Override
	protected void setValue(Object value) {
		setText(value == null ? "" : value.toString());
	}
}
