/*
 * Shows a 100 by 100 window and sends mouse-exited events to its content pane at (120, 50),
 * outside its width, checking that a set lock keeps it open and that it hides once the lock is
 * cleared.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class DialogWindowTest {

    @Test
    void leavingTheWindowClosesItUnlessItIsLocked() {
        DialogWindow window = new DialogWindow(null);
        window.setSize(100, 100);
        window.setVisible(true);
        window.lock.set(true);
        exit(window);
        assertTrue(window.isVisible(), "a locked window stays open");

        window.lock.set(false);
        exit(window);
        assertFalse(window.isVisible());
    }

    private static void exit(DialogWindow window) {
        window.getContentPane().dispatchEvent(new MouseEvent(window.getContentPane(), MouseEvent.MOUSE_EXITED,
                System.currentTimeMillis(), 0, 120, 50, 0, false));
    }
}
