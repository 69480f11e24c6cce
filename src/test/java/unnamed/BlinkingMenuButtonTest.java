/*
 * Drives the BlinkingMenuButton singleton on the Swing event thread. Messages detached into its
 * menu make it blink until the menu opens. Cards in "hovering" sit beside the button until they
 * are detached or replaced. Because the instance is shared, entries from other calls may remain,
 * so the counts are lower bounds.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.event.MouseEvent;

import static org.junit.jupiter.api.Assertions.*;

class BlinkingMenuButtonTest
{
    @Test
    void postedMessageBlinksUntilTheMenuOpensAndAClickElsewhereClosesIt() throws Exception
    {
        // Swing components are touched only on the event thread, and invokeAndWait also passes
        // assertion failures back to JUnit.
        SwingUtilities.invokeAndWait(() -> {
            final BlinkingMenuButton button = BlinkingMenuButton.getInstance();
            // Both make and wrap give reporters, and detaching them puts them in the menu and
            // starts the blinking.
            button.detach(button.make("first"));
            button.detach(button.wrap("second"));
            assertTrue(button.isBlinking());
            assertTrue(button.getButton().isEnabled());

            // Opening the menu stops the blinking and creates the menu.
            button.showMenu();
            assertFalse(button.isBlinking());
            assertNotNull(button.menu);
            assertTrue(button.getEntries().size() >= 2);

            final JPanel panel = new JPanel();
            button.addMouseListenerTo(panel);
            // A press on another component that carries the button's listener closes the popup and
            // drops the menu.
            panel.getMouseListeners()[0].mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            assertNull(button.activePopup);
            assertNull(button.menu, "the closed menu lets go of its owner");
        });
    }

    @Test
    void anAttachedCardIsShownBesideTheButtonAPostedOneWaitsInTheMenuAndItsButtonDismissesIt() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            final BlinkingMenuButton cards = BlinkingMenuButton.getInstance();
            // With a progress value of 50, make gives a ProgressRow that is shown as a hovering
            // card.
            final Reporter3 progress = cards.make("loading", 50f);
            assertTrue(progress instanceof ProgressRow);
            assertTrue(cards.hovering.contains(progress));

            // combine puts the new message at the end of the hovering list in place of the
            // progress card.
            final Reporter3 done = cards.combine(progress, cards.build("loaded"));
            assertEquals(cards.hovering.indexOf(done), cards.hovering.size() - 1, "the message takes the progress card's place");
            assertFalse(cards.hovering.contains(progress));

            // Detaching moves the card from hovering into the menu entries and starts the
            // blinking.
            cards.detach(done);
            assertFalse(cards.hovering.contains(done));
            assertTrue(cards.getEntries().contains(done));
            assertTrue(cards.isBlinking());

            // The card's own listener removes it from the menu; it accepts a null event.
            cards.createListener(done).actionPerformed(null);
            assertFalse(cards.getEntries().contains(done));
        });
    }
}
