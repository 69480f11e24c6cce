package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows the state of a shared file in the file table, coloured: new blue, outdated orange, deleted or error red. */
public class StateCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, selected, focus, row, column);
		// Selected rows keep the selection colour set by super. A value that is not a ChangeType3
		// is treated as UNDEFINED and keeps the table's foreground.
		if (!selected)
			c.setForeground(colorOf(value instanceof ChangeType3 t ? t : ChangeType3.UNDEFINED, table.getForeground()));
		return c;
	}

	static Color colorOf(ChangeType3 state, Color normal) {
		switch (state) {
		case NEW: return Color.BLUE;
		case OUTDATED: return Color.ORANGE.darker();
		case DELETED:
		case ERROR: return Color.RED;
		// UNDEFINED and any other state keep the colour passed in as normal.
		default: return normal;
		}
	}
}
