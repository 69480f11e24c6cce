/*
 * Starts the whole application and shows a one-second status message in red and yellow. It checks
 * the hover card that appears beside the main window's blinking menu button, then checks that the
 * card is gone after 1.5 s. Each empty invokeAndWait returns only after events already queued on
 * the EDT have run, so the UI is inspected only once it has caught up.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ComponentSearch.find;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A timed status message shows beside the main window's notification button, in its colours, and goes after its seconds. */
class AppContext3Test {

    @Test
    void aStatusMessageShowsInTheMainWindowForItsSeconds() throws Exception {
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        BlinkingMenuButton cards = BlinkingMenuButton.getInstance();
        try {
            app.showStatus(new Message2("{0}", "pick the second point"), 1, null, Color.RED, Color.YELLOW);
            SwingUtilities.invokeAndWait(() -> { });
            // The newest hovering card is taken as the one that showStatus just created.
            Reporter3 card = cards.hovering.get(cards.hovering.size() - 1);
            Component shown = card.getPanelForMode(ViewMode.HOVER);
            // The first text area inside the hover panel must hold the message with "{0}" replaced
            // by its single argument.
            assertEquals("pick the second point", find((Container) shown, JTextArea.class, new ArrayList<>()).get(0).getText());
            assertTrue(shown.isShowing());
            assertSame(app.getMainWindow(), SwingUtilities.getWindowAncestor(cards.getButton()));
            // Yellow is the fifth showStatus argument, and the panel must use it as its
            // background.
            assertEquals(Color.YELLOW, shown.getBackground());

            // 1.5 s exceeds the one-second lifetime given to showStatus by half a second.
            Thread.sleep(1500);
            SwingUtilities.invokeAndWait(() -> { });
            assertFalse(cards.hovering.contains(card));
            assertFalse(shown.isShowing());
        } finally {
            // Disposes the main window even when an assertion fails, so later UI tests do not find
            // it still open.
            SwingUtilities.invokeAndWait(() -> app.getMainWindow().dispose());
        }
    }
}
