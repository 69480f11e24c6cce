/*
 * Checks that showAtMouse places a popup menu at the top-left corner of its target when the mouse
 * pointer is not over that target. A 200-by-200 frame is built at the screen origin and a Robot
 * moves the pointer far outside it. The menu is then shown on the EDT, and the screen locations of
 * the menu and the content pane are compared. The finally block hides the menu and disposes the
 * frame even when an assertion fails.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A context menu opened while the pointer is off its component (e.g. from the keyboard) shows at the component's corner. */
class AbstractMenuTest {

    @Test
    void showAtMouseWithThePointerOutsideShowsAtTheComponentsCorner() throws Exception {
        SimplePopupMenu menu = new SimplePopupMenu();
        // A one-element array gives the lambdas a slot they can write, since captured locals must
        // be effectively final; it stays null if frame creation fails, which the finally block
        // checks.
        JFrame[] window = new JFrame[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                window[0] = new JFrame();
                window[0].setBounds(0, 0, 200, 200);
                window[0].setVisible(true);
                window[0].toFront();
            });
            // (900, 900) lies outside the frame's 0..200 bounds, so the pointer cannot be over the
            // content pane.
            new Robot().mouseMove(900, 900);
            // Polls every 50 ms for up to 5 seconds; past the deadline the test carries on whether
            // or not the frame became active.
            long end = System.currentTimeMillis() + 5000;
            while (!window[0].isActive() && System.currentTimeMillis() < end)
                Thread.sleep(50);
            Point[] corners = new Point[2];
            SwingUtilities.invokeAndWait(() -> {
                // Guards the premise: a null mouse position means the pointer is not over the
                // content pane. A failure here reaches the test wrapped in the
                // InvocationTargetException thrown by invokeAndWait.
                assertNull(window[0].getContentPane().getMousePosition());
                EntryGroup group = new EntryGroup();
                group.addEntry(new ActionProperty("entry", null, () -> { }));
                menu.setMenuModel(group);
                menu.showAtMouse(window[0].getContentPane());
                // Both locations are read in the same EDT task as showAtMouse, so they reflect the
                // state right after it returns.
                corners[0] = window[0].getContentPane().getLocationOnScreen();
                corners[1] = menu.getLocationOnScreen();
            });
            assertTrue(menu.isVisible());
            assertEquals(corners[0], corners[1]);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                menu.setVisible(false);
                if (window[0] != null) window[0].dispose();
            });
        }
    }
}
