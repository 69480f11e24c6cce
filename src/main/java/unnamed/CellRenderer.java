package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The cell renderer of the program's tree tables: it shows the value's text with the table's
 * colours, rows striped, and the full text as tooltip when the cell cuts it off.
 */
public class CellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Black at alpha 12 darkens odd rows slightly: on white each channel becomes 243.
	 */
	private static final Color STRIPE = new Color(0, 0, 0, 12);

	private final JTable table;

	public CellRenderer(JTable table) {
		this.table = table;
	}

	public JTable getTable() { return table; }

	@Override
	public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
		// The same component draws every cell, so background and tooltip are set on each call.
		Component c = super.getTableCellRendererComponent(t, value, selected, focus, row, column);
		// Selected cells keep the selection colour set by the superclass.
		if (!selected) {
			Color base = t.getBackground();
			c.setBackground(row % 2 == 1 ? blend(base, STRIPE) : base);
		}
		String text = value == null ? "" : value.toString();
		int width = t.getColumnModel().getColumn(column).getWidth();
		// Compares the text's width in this renderer's font with the column's width; null removes
		// the tooltip.
		setToolTipText(getFontMetrics(getFont()).stringWidth(text) > width ? text : null);
		return c;
	}

	private static Color blend(Color base, Color over) {
		float a = over.getAlpha() / 255f;
		return new Color(Math.round(base.getRed() * (1 - a) + over.getRed() * a),
				Math.round(base.getGreen() * (1 - a) + over.getGreen() * a),
				Math.round(base.getBlue() * (1 - a) + over.getBlue() * a));
	}
}
