/*
 * Checks on the event thread that a message card's getTitle returns the title set on it, unchanged
 * by a later setMessage call.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MessagePanelTest {

    @Test
    void theTitleReadBackIsTheOneSetNotTheMessage() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            final MessagePanel card = new MessagePanel(BlinkingMenuButton.getInstance());
            card.setTitle("Saved");
            card.setMessage("three files written");
            assertEquals("Saved", card.getTitle());
        });
    }
}
