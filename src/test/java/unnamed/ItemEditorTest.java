package unnamed;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javafx.util.Pair;

import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * The options window's edit of an action document opens the modal item picker, which stops building its table at
 * the hidden cursor specs (see ItemPickerDialogTest): it shows no table, Escape (cancel) closes it, the pair stays.
 */
class ItemEditorTest {

    @Test
    void editingAnActionOpensThePickerWithoutItsTable() {
        new App();
        Action2 action = new Action2();
        action.setPairs(List.of(new Pair<>(null, new MapObject()), new Pair<>(null, new MapObject())));

        ItemPickerDialog[] shown = new ItemPickerDialog[1];
        // The picker is modal, so editDocument blocks. This Swing timer fires on the event thread
        // inside the modal loop and cancels the picker.
        Timer timer = new Timer(200, e -> {
            for (Window w : Window.getWindows()) {
                // isShowing skips pickers left over from earlier that are no longer on screen.
                if (w instanceof ItemPickerDialog picker && picker.isShowing()) {
                    shown[0] = picker;
                    picker.cancel();
                }
            }
        });
        timer.start();
        new ItemEditor().editDocument(action, null); // returns once the modal picker is closed
        // Stopped so it cannot cancel windows opened later.
        timer.stop();

        assertTrue(shown[0] != null && !shown[0].isConfirmed());
        assertNull(findTable(shown[0]));
        // Cancelling leaves no pair selected.
        assertNull(action.getSelectedPair());
    }

    /**
     * Depth-first search for the first JTable; null when there is none.
     */
    private static JTable findTable(Container c) {
        for (Component child : c.getComponents()) {
            JTable table = child instanceof JTable t ? t : child instanceof Container box ? findTable(box) : null;
            if (table != null)
                return table;
        }
        return null;
    }
}
