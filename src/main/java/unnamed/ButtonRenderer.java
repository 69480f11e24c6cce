package unnamed;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows the button that the task table ({@link ResultTablePanel}) holds for a column in each of its cells. */
public class ButtonRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final ResultTablePanel panel;

	public ButtonRenderer(ResultTablePanel panel) {
		this.panel = panel;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row,
			int column) {
		// Buttons are keyed by model column, so the right one is still found after the user moves
		// columns; the same button instance is painted in every row.
		Object button = panel.buttonsByColumn.get(table.convertColumnIndexToModel(column));
		if (button instanceof JButton b)
			return b;
		// Columns with no button, or with a non-button entry, render as the default label.
		return super.getTableCellRendererComponent(table, value, selected, focus, row, column);
	}
}
