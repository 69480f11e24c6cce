/*
 * Shows two popups with empty models on the event thread, hiding one at once, and checks that the
 * other is not visible right after show. It then polls for up to five seconds until the shown
 * popup appears and checks that the hidden one never does.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The hover popup shows only after its delay, and hiding it before then cancels the pending show. */
class DelayedPopupMenuTest {

    @Test
    void showsAfterTheDelayUnlessHiddenFirst() throws Exception {
        DelayedPopupMenu cancelled = new DelayedPopupMenu();
        DelayedPopupMenu menu = new DelayedPopupMenu();
        try {
            cancelled.setMenuModel(new EntryGroup());
            menu.setMenuModel(new EntryGroup());
            SwingUtilities.invokeAndWait(() -> {
                cancelled.show(null, 10, 10);
                cancelled.setVisible(false);
            });
            SwingUtilities.invokeAndWait(() -> menu.show(null, 10, 10));
            assertFalse(menu.isVisible(), "not before the delay");

            long end = System.currentTimeMillis() + 5000;
            while (!menu.isVisible() && System.currentTimeMillis() < end)
                Thread.sleep(50);
            // The flush lets any event still queued, such as a delayed show of the cancelled menu,
            // run before the final checks.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(menu.isVisible());
            assertFalse(cancelled.isVisible());
        } finally {
            menu.setVisible(false);
        }
    }
}
