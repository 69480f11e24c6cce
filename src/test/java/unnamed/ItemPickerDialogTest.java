package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import javafx.util.Pair;

import org.junit.jupiter.api.Test;

/**
 * The item picker stops building its pair table at the hidden cursor specs (CursorRegistry), reached from the
 * table's number editor under the current context: it logs the stop and shows no table to choose a pair from.
 */
class ItemPickerDialogTest {

    @Test
    void thePickerStopsAtTheCursorSpecsOfItsTablesNumberEditor() {
        new App();
        Action2 action = new Action2();
        action.setPairs(List.of(new Pair<>(null, new MapObject()), new Pair<>(null, new MapObject())));

        // The dialog is still built without throwing, but it holds no table.
        assertNull(findTable(new ItemPickerDialog(action, null)));
        // Building the panel on its own throws, which is where the dialog stops.
        NullPointerException stop = assertThrows(NullPointerException.class, PairTablePanel::new);
        // The top stack frame must be in CursorRegistry, so the stop happens there and nowhere
        // else.
        assertEquals(CursorRegistry.class.getName(), stop.getStackTrace()[0].getClassName());
    }

    /**
     * Depth-first search for the first JTable; null when there is none.
     */
    private static javax.swing.JTable findTable(java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof javax.swing.JTable table)
                return table;
            javax.swing.JTable inner = child instanceof java.awt.Container box ? findTable(box) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }
}
