/*
 * Drives PgPanel through its filter field and its sort check box, and reads the results from its
 * table.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The filterable, sortable table panel: the typed regular expression filters its rows. */
class PgPanelTest {

	@Test
	void typedExpressionFiltersRowsAndCheckBoxTogglesSorting() {
		PgPanel panel = new PgPanel();
		int all = panel.table.getRowCount();
		assertTrue(all > 1);
		// The anchors make the expression match only the exact text, so a single row remains.
		panel.filterField.setText("^java\\.version$");
		assertEquals(1, panel.table.getRowCount());
		assertEquals("java.version", panel.table.getValueAt(0, 0));
		// An empty filter brings back every row.
		panel.filterField.setText("");
		assertEquals(all, panel.table.getRowCount());

		// Each click turns sorting off or back on.
		panel.sortBox.doClick();
		assertFalse(panel.table.isSortable());
		panel.sortBox.doClick();
		assertTrue(panel.table.isSortable());
	}
}
