/*
 * Checks TableHolder tables through their models and renderers: the striped table's model reports
 * Integer for the count column and greys row 1 but not row 0, and the other table gives the
 * selected row a border.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class SwingTablesTest {

    private static final Object[][] ROWS = {{"a", 1}, {"b", 2}, {"c", 3}};
    private static final Object[] COLUMNS = {"name", "count"};

    @Test
    void stripedTableGreysOddRowsAndModelTakesColumnClasses() {
        TableHolder holder = new TableHolder(ROWS, COLUMNS, true);
        JTable table = holder.getTable();
        assertEquals(Integer.class, table.getModel().getColumnClass(1));
        // prepareRenderer applies the table's per-row styling, so the component shows what that
        // row would be painted with.
        Component odd = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
        assertEquals(Color.LIGHT_GRAY, odd.getBackground());
        Component even = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
        assertNotEquals(Color.LIGHT_GRAY, even.getBackground());
    }

    @Test
    void selectionBorderTableBordersTheSelectedRow() {
        TableHolder holder = new TableHolder(ROWS, COLUMNS, false);
        JTable table = holder.getTable();
        // The selection must be set before the renderer is prepared, since the border depends on
        // the row being selected at that moment.
        table.setRowSelectionInterval(2, 2);
        JComponent selected = (JComponent) table.prepareRenderer(table.getCellRenderer(2, 0), 2, 0);
        assertNotNull(selected.getBorder());
    }
}
