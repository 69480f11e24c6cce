/*
 * Opens a NoteDialog with a two-line text, clicks the first button found in its content pane and
 * checks that the system clipboard holds the whole text, line break included. The dialog is
 * disposed in finally even when the check fails.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** The note viewer shows the text and its copy button puts the whole text on the clipboard. */
class NoteDialogTest {

    @Test
    void theCopyButtonPutsTheTextOnTheClipboard() throws Exception {
        NoteDialog dialog = new NoteDialog(null, "log", "import", "line one\nline two");
        try {
            firstButton(dialog.getContentPane()).doClick();
            assertEquals("line one\nline two",
                    Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        } finally {
            dialog.dispose();
        }
    }

    private static JButton firstButton(Container c) {
        for (Component child : c.getComponents()) {
            // Arrow buttons, such as those of combo boxes and scroll bars, are BasicArrowButtons
            // and are skipped, so only a real button is returned.
            if (child instanceof JButton b && !(b instanceof javax.swing.plaf.basic.BasicArrowButton))
                return b;
            // The search goes depth-first in component order and returns null when no button is
            // found.
            JButton inner = child instanceof Container box ? firstButton(box) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }
}
