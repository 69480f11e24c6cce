/*
 * Installs a recording key dispatcher on the current focus manager and sends a mouse-entered event
 * to a label that carries the listener. It checks that exactly one key event passes through,
 * Ctrl+F1 addressed to that label.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Hovering over the project dialog's warning icon sends Ctrl+F1 (help) to the icon. */
class KeyInjectListenerTest {

    @Test
    void enteringTheIconSendsCtrlF1ToIt() {
        JLabel icon = new JLabel("!");
        List<KeyEvent> keys = new ArrayList<>();
        // Records each key event and returns false, so the event still goes on to its target.
        KeyEventDispatcher recorder = e -> keys.add(e) && false;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(recorder);
        try {
            icon.addMouseListener(new KeyInjectListener(null));
            // The injected key has to reach the dispatcher before the finally block removes it;
            // the test expects this to happen within this call.
            icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 1, 1, 0, false));
        } finally {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(recorder);
        }

        // A count of exactly one means entering the label injects a single event and no more.
        assertEquals(1, keys.size());
        assertEquals(icon, keys.get(0).getComponent());
        assertEquals(KeyEvent.VK_F1, keys.get(0).getKeyCode());
        assertTrue(keys.get(0).isControlDown());
    }
}
