package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows a file name of the file table, with its full path as tooltip. */
public class FileNameCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, selected, focus, row, column);
		// The view row is turned into a model row, so the tooltip names the right file when the
		// table is sorted or filtered.
		int model = table.convertRowIndexToModel(row);
		// With a model of any other type, no tooltip is set here.
		if (table.getModel() instanceof FileTableModel m)
			setToolTipText(m.getEntry(model).getFullName());
		return c;
	}
}
