package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.util.Pair;

import org.junit.jupiter.api.Test;

/** The item picker: the row chosen in its table becomes the action's pair on confirm; cancel leaves the action as it was. */
class ItemPickerDialogTest {

    @Test
    void confirmStoresTheChosenRowsPairAndCancelKeepsTheOldOne() {
        new App2();
        new App();
        Action2 action = new Action2();
        Pair<Node7, MapObject> first = new Pair<>(null, new MapObject());
        Pair<Node7, MapObject> second = new Pair<>(null, new MapObject());
        action.setPairs(List.of(first, second));

        ItemPickerDialog picker = new ItemPickerDialog(action, null);
        findTable(picker).setRowSelectionInterval(1, 1);
        picker.cancel();
        assertFalse(picker.isConfirmed());
        assertNull(action.getSelectedPair());

        picker = new ItemPickerDialog(action, null);
        findTable(picker).setRowSelectionInterval(1, 1);
        picker.confirm();
        assertTrue(picker.isConfirmed());
        assertSame(second, action.getSelectedPair());
    }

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
