/*
 * Shows that BasePanel refreshes only when the node it is told about is the page it shows and it
 * is not busy, and that replaceIfCurrent swaps the page only when the old node matches.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BasePanelTest {
    /**
     * Counts calls and clears dirty as a real refresh does, so the count shows each refresh that
     * went through.
     */
    static class CountingPanel extends BasePanel {
        int refreshed;

        CountingPanel() { super(null); }

        @Override
        public void refresh() { refreshed++; dirty = false; }
    }

    @Test
    void refreshesOnlyForTheCurrentPageAndNotWhileBusy() {
        CountingPanel panel = new CountingPanel();
        Node7 shown = new SphereObject(null, null);
        Node7 other = new SphereObject(null, null);
        panel.setCurrentPage(shown);
        // Setting a page marks the panel dirty.
        assertTrue(panel.dirty);

        panel.refreshIfCurrent(other);
        assertEquals(0, panel.refreshed);
        panel.refreshIfCurrent(shown);
        assertEquals(1, panel.refreshed);
        // While busy, refreshIfCurrent skips even the current page.
        panel.setBusy(true);
        panel.refreshIfCurrent(shown);
        assertEquals(1, panel.refreshed, "a busy panel waits");
        panel.setBusy(false);

        // The swap is refused when the given node is not the shown page, and accepted when it is;
        // after that, "other" is the page that refreshes.
        assertFalse(panel.replaceIfCurrent(other, null));
        assertTrue(panel.replaceIfCurrent(shown, other));
        panel.refreshIfCurrent(other);
        assertEquals(2, panel.refreshed);
    }
}
