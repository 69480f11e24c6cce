/*
 * Sets up a three-column table from names and one row. It checks that the table uses its own table
 * model and that cells refuse edits, even through setValueAt. It also checks that a hidden column
 * collapses to zero width and that a column can be given a right-aligned renderer.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;

/** The read-only task table: columns set up from names, hidden columns collapsed, column alignment. */
class SelectableTableTest {

    @Test
    void setupHidesAndAlignsColumnsOfAReadOnlyTable() {
        SelectableTable table = new SelectableTable();
        table.setupTable(new String[] {"task", "status", "progress"});
        table.getTableModel().addRow(new Object[] {"a", "b", "c"});

        assertEquals(3, table.getColumnCount());
        assertEquals("status", table.getColumnName(1));
        assertSame(table.getTableModel(), table.getModel());
        assertFalse(table.isCellEditable(0, 0));
        // Writing through the table does not change the model, which still holds a.
        table.setValueAt("x", 0, 0);
        assertEquals("a", table.getTableModel().getValueAt(0, 0));

        table.hideColumns(new int[] {1});
        // The hidden column stays in the column model at index 1, with its width forced to 0.
        TableColumn hidden = table.getColumnModel().getColumn(1);
        assertEquals(0, hidden.getMaxWidth());
        assertEquals(0, hidden.getPreferredWidth());

        table.setColumnAlignment(2, SwingConstants.RIGHT);
        // Alignment is set on the column's renderer, which here is a DefaultTableCellRenderer.
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) table.getColumnModel().getColumn(2).getCellRenderer();
        assertEquals(SwingConstants.RIGHT, renderer.getHorizontalAlignment());
    }
}
