/*
 * Builds a fresh conflict dialog for each of its five buttons, clicks one button, and checks the
 * choice the dialog then reports. A last dialog is closed by a window-closing event instead of a
 * button. Buttons are found by a depth-first walk of the content pane, so the expected array has
 * to follow the order in which that walk meets them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** The dialog shown when a copied file already exists at its destination returns the user's choice. */
class FileConflictDialogTest {

    /**
     * Depth-first search that gathers every JButton in component order; a button is itself a
     * Container, so its children are searched as well.
     */
    private static void collect(Container c, List<JButton> out) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton b) out.add(b);
            if (child instanceof Container inner) collect(inner, out);
        }
    }

    @Test
    void eachButtonGivesItsChoiceAndClosingTheWindowCancels() {
        OverwriteChoice[] expected = {OverwriteChoice.SKIP, OverwriteChoice.REPLACE, OverwriteChoice.SKIPALL,
                OverwriteChoice.REPLACEALL, OverwriteChoice.CANCEL};
        // A new dialog each round, so each one starts at NOTHING before its single click.
        for (int i = 0; i < expected.length; i++) {
            FileConflictDialog dialog = new FileConflictDialog(null, "source", "target");
            assertEquals(OverwriteChoice.NOTHING, dialog.getResult());
            List<JButton> buttons = new ArrayList<>();
            collect(dialog.getContentPane(), buttons);
            // Index i is the i-th button found: get(0) must give SKIP, get(4) CANCEL.
            buttons.get(i).doClick();
            assertEquals(expected[i], dialog.getResult());
        }
        FileConflictDialog dialog = new FileConflictDialog(null, "source", "target");
        // Closing the window without pressing a button yields CANCEL, not NOTHING.
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        assertEquals(OverwriteChoice.CANCEL, dialog.getResult());
    }
}
