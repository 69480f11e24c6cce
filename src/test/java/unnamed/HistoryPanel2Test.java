/*
 * Tests the history panel through its package-visible list, filter field, key list, popup and keys
 * button. The add listener is driven directly with a synthetic mouse press. Entries are added with
 * addEntry and read back through the list model, whose elements are HistoryEntry objects that hold
 * their content by reference. The popup test shows a real frame and runs its UI steps on the event
 * thread.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** The history panel: "add" copies the selected entry under a new timestamp; typing filters the property keys. */
class HistoryPanel2Test {

    @Test
    void addCopiesTheSelectedEntryWithItsContent() {
        HistoryPanel2 panel = new HistoryPanel2("pick", List.of("alpha"));
        Object state = new Object();
        panel.addEntry("first", state);
        // The selection must be set before the press, because the listener copies whichever entry
        // is selected.
        panel.list.setSelectedIndex(0);

        // A bare JButton serves as the event source; the press goes straight to the listener.
        new HistoryAddListener(panel).mousePressed(new MouseEvent(new JButton(), MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false));

        assertEquals(2, panel.list.getModel().getSize());
        HistoryEntry copy = panel.list.getModel().getElementAt(1);
        // assertSame, not assertEquals: the copy holds the very same content object.
        assertSame(state, copy.getContent());
        // The copy's title is the prefix, a space, then the new timestamp.
        assertTrue(copy.toString().startsWith(HistoryPanel2.titlePrefix + " "));
    }

    @Test
    void addWithNothingSelectedAddsAnEmptyEntry() {
        HistoryPanel2 panel = new HistoryPanel2("pick", List.of("alpha"));

        // With no selection the listener still adds one entry, with null content.
        new HistoryAddListener(panel).mousePressed(new MouseEvent(new JButton(), MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false));

        assertEquals(1, panel.list.getModel().getSize());
        assertNull(panel.list.getModel().getElementAt(0).getContent());
    }

    @Test
    void typingKeepsOnlyMatchingPropertyKeysIgnoringCase() {
        HistoryPanel2 panel = new HistoryPanel2("pick", List.of("Width", "height", "depth"));
        // " HEI " still matches "height", so matching ignores case and the surrounding spaces; the
        // other two keys are dropped.
        panel.filterField.setText(" HEI ");
        assertEquals(1, panel.keyList.getModel().getSize());
        assertEquals("height", panel.keyList.getModel().getElementAt(0).toString());
        // An empty filter brings back all three keys.
        panel.filterField.setText("");
        assertEquals(3, panel.keyList.getModel().getSize());
    }

    @Test
    void thePropertyPopupClosesOnAKeyPress() throws Exception {
        HistoryPanel2 panel = new HistoryPanel2("pick", List.of("alpha"));
        javax.swing.JFrame frame = new javax.swing.JFrame();
        try {
            // Frame building and the button click run on the event thread; the frame must be
            // visible for the popup to show.
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                frame.add(panel);
                frame.pack();
                frame.setVisible(true);
                panel.keysButton.doClick();
            });
            assertTrue(panel.popup.isShowing());
            // The key event is handed straight to the popup's eventDispatched, the way an AWT
            // event listener would receive it.
            javax.swing.SwingUtilities.invokeAndWait(() -> panel.popup.eventDispatched(
                    new java.awt.event.KeyEvent(panel.filterField, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
                            java.awt.event.KeyEvent.VK_A, 'a')));
            assertFalse(panel.popup.isShowing());
        } finally {
            // Disposing in finally frees the native frame even when an assertion fails.
            frame.dispose();
        }
    }
}
