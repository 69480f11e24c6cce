/*
 * One checkbox paints every cell of the column: each call sets its tick from the cell value and
 * its background from the row's selection, then returns the same component.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/** Shows the tick of the file table's selection column. */
public class SelectionCellRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public SelectionCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
		// Any value other than Boolean.TRUE, null included, paints an unticked box.
		setSelected(Boolean.TRUE.equals(value));
		setBackground(selected ? table.getSelectionBackground() : table.getBackground());
		return this;
	}
}
