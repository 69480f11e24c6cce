/*
 * Two tests of the application's key dispatcher. One registers matchers and dispatches synthetic
 * keys to see which matcher is offered each key. The other opens the modal import dialog and types
 * through the system Robot to see the keys reach its text field.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class KeyMatcherTest {

    /**
     * Makes a fresh, unconsumed key-pressed 'a' on a throwaway panel for each dispatch.
     */
    private static KeyEvent key() {
        return new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a');
    }

    @Test
    void aRegisteredMatcherOwnsTheKeysUntilItIsUnregisteredAndTheKeysGoOn() {
        KeyDispatcher keys = AppContext3.getKeyHandler();
        List<KeyEvent> offered = new ArrayList<>();
        // Records every key it is offered and answers false.
        KeyMatcher older = e -> offered.add(e) && false;
        KeyMatcher always = KeyMatcher.ofConstant(true);
        keys.register(older);
        // The matcher registered last is asked first, and because it matches every key, the older
        // one is never offered this one.
        keys.register(always);
        KeyEvent taken = key();
        assertFalse(keys.dispatchKeyEvent(taken), "the key goes on to the focused component");
        assertFalse(taken.isConsumed());
        assertTrue(offered.isEmpty(), "no older matcher is offered the key");

        // Once the constant matcher is removed, the older matcher is offered the next key, and the
        // dispatch still does not consume it.
        keys.unregister(always);
        KeyEvent next = key();
        assertFalse(keys.dispatchKeyEvent(next));
        assertEquals(List.of(next), offered);
        keys.unregister(older);
    }

    /** The import dialog owns the keyboard while it is open (its matcher takes every key): typing still fills its field. */
    @Test
    void keysTypedIntoAnOpenDialogReachItsFocusedField() throws Exception {
        ImportDialog[] dialog = new ImportDialog[1];
        JTextField[] filter = new JTextField[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new ImportDialog(new App()));
        // Because the dialog is modal, setVisible is queued with invokeLater instead of being
        // waited on, and the test thread polls until the dialog shows.
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true)); // modal
        while (!dialog[0].isShowing()) {
            Thread.sleep(20);
        }
        SwingUtilities.invokeAndWait(() -> {
            // The second checkbox is clicked and the second text field is taken as the filter;
            // both depend on the order in which the dialog's components are found.
            ComponentSearch.find(dialog[0].getContentPane(), JCheckBox.class, new ArrayList<>()).get(1).doClick();
            filter[0] = ComponentSearch.find(dialog[0].getContentPane(), JTextField.class, new ArrayList<>()).get(1);
            filter[0].requestFocusInWindow();
        });
        Robot robot = new Robot();
        // Waits up to 5 s for focus to arrive, since requestFocusInWindow only requests it.
        for (long end = System.currentTimeMillis() + 5000; !filter[0].isFocusOwner() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        for (int code : new int[] {KeyEvent.VK_A, KeyEvent.VK_B}) {
            robot.keyPress(code);
            robot.keyRelease(code);
        }
        // Waits until the Robot's events have been processed before the field is read.
        robot.waitForIdle();
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("ab", filter[0].getText());
            dialog[0].dispose();
        });
    }
}
