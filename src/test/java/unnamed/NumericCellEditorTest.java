/*
 * Checks that NumericCellEditor, opened on a Measurement of 250 centimetres, hands back a value of
 * 2.5, that is the length in metres.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class NumericCellEditorTest {

    @Test
    void aCellHoldingAMeasurementOpensWithItsValueInMetres() {
        NumericCellEditor editor = new NumericCellEditor();
        editor.getTableCellEditorComponent(new JTable(1, 1), new Measurement<>(LengthUnit.CENTIMETER, 250), false, 0, 0);
        // 250 cm over 100 gives 2.5; the 1e-9 delta absorbs floating point rounding.
        assertEquals(2.5, ((Measurement<?>) editor.getCellEditorValue()).doubleValue(), 1e-9);
    }
}
