/*
 * Checks the two kinds of table a TableHolder builds: with the flag true, row 1 renders light
 * grey, row 2 does not, and column 1 reports Integer from its values; with false, the selected row
 * gets a compound border.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;

import org.junit.jupiter.api.Test;

/** The value tables: odd rows striped grey, or the selected row bordered; columns take their first value's class. */
class StripedTableTest {

	private static final Object[][] ROWS = { { "a", 1 }, { "b", 2 }, { "c", 3 } };

	/**
	 * Runs the table's own renderer preparation for column 0 of a row, so the returned component
	 * carries the background and border the table sets for that row.
	 */
	private static Component cell(JTable table, int row) {
		return table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
	}

	@Test
	void stripesOddRowsAndBordersTheSelectedRow() {
		JTable striped = new TableHolder(ROWS, new Object[] { "name", "n" }, true).getTable();
		assertEquals(Integer.class, striped.getColumnClass(1));
		assertEquals(Color.LIGHT_GRAY, cell(striped, 1).getBackground());
		assertNotEquals(Color.LIGHT_GRAY, cell(striped, 2).getBackground());

		JTable bordered = new TableHolder(ROWS, new Object[] { "name", "n" }, false).getTable();
		bordered.setRowSelectionInterval(1, 1);
		assertTrue(((JComponent) cell(bordered, 1)).getBorder() instanceof CompoundBorder);
	}
}
