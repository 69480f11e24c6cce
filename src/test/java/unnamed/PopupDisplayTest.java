/*
 * Builds an EntryGroup from one ActionProperty plus the entries that ActionHandler.createMenu
 * makes for a JMenuItem. It shows the group with PopupDisplay.show in a real frame on the event
 * thread, clicks each of the first two popup items once, and then counts the runs.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A click on a popup entry runs its action once, whether its item runs it (an action entry) or the popup does (a menu item's entry). */
class PopupDisplayTest {

    @Test
    void oneClickOnAnEntryRunsItsActionOnce() throws Exception {
        AtomicInteger entryRuns = new AtomicInteger();
        AtomicInteger itemRuns = new AtomicInteger();
        JMenuItem item = new JMenuItem("item");
        item.addActionListener(e -> itemRuns.incrementAndGet());
        EntryGroup group = new EntryGroup();
        group.addEntry(new ActionProperty("entry", null, entryRuns::incrementAndGet));
        group.addEntries(ActionHandler.createMenu(List.of(item)).entriesFor(null));
        SwingUtilities.invokeAndWait(() -> {
            JFrame window = new JFrame();
            window.setSize(200, 200);
            window.setVisible(true);
            JPopupMenu popup = PopupDisplay.show(group, window.getContentPane(), 10, 10);
            ((JMenuItem) popup.getComponent(0)).doClick();
            ((JMenuItem) popup.getComponent(1)).doClick();
            // The window is disposed inside the same invokeAndWait, before the counts are read.
            window.dispose();
        });
        // Exactly one run each; a count of 2 would mean both the item and the popup ran the same
        // action.
        assertEquals(1, entryRuns.get());
        assertEquals(1, itemRuns.get());
    }
}
