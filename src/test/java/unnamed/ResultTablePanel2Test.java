/*
 * Covers the table panel over a cylinder node, where cell edits write through to the MapObject and
 * mark the node modified, along with column hiding and clearing. Also covers the numeric cell
 * editor, which hands back a Measurement and refuses to stop editing on a value that is not a
 * number.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class ResultTablePanel2Test {

    @Test
    void editingACoordinateMovesTheMapObjectAndMarksTheNodeChanged() {
        Cylinder node = new Cylinder(null, null);
        ResultTablePanel2 panel = new ResultTablePanel2(node);
        MapObject item = new MapObject();
        item.setName("pump");
        panel.addItem(item);

        // A length of 250 cm edited into the X column is stored on the item as 2.5 m.
        panel.getTable().setValueAt(new Measurement<>(LengthUnit.CENTIMETER, 250), 0, ResultTableModel.X);
        panel.getTable().setValueAt("valve", 0, ResultTableModel.NAME);

        assertEquals(2.5, item.getX(), 1e-6, "the centimetres are kept in metres");
        assertEquals("valve", item.getName());
        assertTrue(node.getModified() != null, "the node was marked changed");
        assertSame(item, panel.getItem(0));
        assertFalse(panel.getTableModel().isCellEditable(0, ResultTableModel.ID));

        panel.hideColumn(ResultTableModel.ID);
        // Hiding shrinks the column's maximum width to zero while the column stays at its index,
        // so getColumn(ID) still works.
        assertEquals(0, panel.getTable().getColumnModel().getColumn(ResultTableModel.ID).getMaxWidth());
        panel.clear();
        assertTrue(panel.getItems().isEmpty());
    }

    @Test
    void numericCellEditorTakesAMeasurementAndRefusesNoNumber() {
        NumericCellEditor editor = new NumericCellEditor();
        JTable table = new JTable(1, 1);
        // Starting an edit with a plain 1.5 gives it back from getCellEditorValue wrapped in a
        // Measurement.
        editor.getTableCellEditorComponent(table, 1.5, false, 0, 0);
        assertEquals(1.5, ((Measurement<?>) editor.getCellEditorValue()).doubleValue(), 1e-9);
        assertTrue(editor.stopCellEditing());

        // A NaN measurement is fed straight through valueModel, and stopCellEditing then returns
        // false.
        editor.valueModel.accept(new Measurement<>(LengthUnit.METRE, Double.NaN));
        assertFalse(editor.stopCellEditing(), "a value that is no number keeps the editor open");
    }
}
