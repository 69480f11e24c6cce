/*
 * Shows two text fields in a frame, makes each the tracker's focus owner in turn, and sends it an
 * Escape key press. Each field writes to a shared list when the tracker offers it a key through
 * matches and when its own key listener gets the press. The list's order proves that the owner is
 * offered the key before the press reaches it, and that the earlier owner hears nothing once
 * replaced.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The focus tracker hands the keys over: only the component that has the focus now is offered them, and they reach it. */
class FocusTracker2Test {

    @Test
    void theKeysGoToTheNewFocusOwnerOnly() {
        new App();
        List<String> offered = new ArrayList<>();
        Field first = new Field("first", offered);
        Field second = new Field("second", offered);
        JFrame window = new JFrame();
        window.getContentPane().setLayout(new FlowLayout());
        window.add(first);
        window.add(second);
        window.pack();
        // The window is shown so the fields are displayable when key events are sent to them.
        window.setVisible(true);

        FocusTracker2.getInstance().setFocusOwner(first);
        type(first);
        FocusTracker2.getInstance().setFocusOwner(second);
        type(second);
        window.dispose();

        assertEquals(List.of("first", "first typed", "second", "second typed"), offered);
    }

    private static void type(JTextField field) {
        // An Escape key press with no modifiers, dispatched straight to the field rather than
        // through the keyboard focus manager.
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
    }

    private static final class Field extends JTextField implements KeyMatcher {
        private final List<String> offered;

        Field(String name, List<String> offered) {
            setName(name);
            this.offered = offered;
            addKeyListener(new java.awt.event.KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    offered.add(name + " typed");
                }
            });
        }

        @Override
        public boolean matches(KeyEvent e) {
            // Records the offer and claims the key; the expected list shows that returning true
            // still lets the press reach the field's listener.
            offered.add(getName());
            return true;
        }
    }
}
