/*
 * Feeds synthetic mouse events to a label that has SwingHelper.addPathDropListener on it. It reads
 * the label's transfer handler after each press and drag to tell whether a new drag started.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;

class PathMouseListenerTest {

    private static void send(JLabel label, int id) {
        // The event goes straight to the label, so its listeners run at once at point (5, 5) with
        // the left button down, and no window has to be shown.
        label.dispatchEvent(new MouseEvent(label, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    /** A drag hands the release to the drop; the next press and drag of the file label starts a new drag. */
    @Test
    void theFileCanBeDraggedOutAgainAfterADrop() throws Exception {
        JPanel window = new JPanel();
        JLabel file = new JLabel("project.xml");
        window.add(file);
        SwingHelper.addPathDropListener(window, file, Path.of("project.xml"));
        TransferHandler[] handlers = new TransferHandler[2];
        // invokeAndWait keeps the events and the handler reads on the event thread and in order.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < 2; i++) {
                send(file, MouseEvent.MOUSE_PRESSED);
                send(file, MouseEvent.MOUSE_DRAGGED);
                handlers[i] = file.getTransferHandler();
            }
        });
        assertNotNull(handlers[0]);
        // The second drag must install a different handler object; the same one would mean the
        // second press and drag started nothing.
        assertNotSame(handlers[0], handlers[1], "the second drag was started");
    }
}
