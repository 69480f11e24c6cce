/*
 * Adds two PNG images to a MediaCollection.Files and shows them in a MediaBrowserDialog on the
 * event thread. It then passes a Delete key press to matches and checks that only b.png is left.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The media browser lists a node's media and removes the selected one on the Delete key. */
class MediaBrowserDialogTest {

    @Test
    void deleteRemovesTheSelectedItemFromTheCollection(@TempDir Path dir) throws Exception {
        new DefaultContext();
        MediaCollection.Files media = new MediaCollection.Files();
        for (String name : new String[] { "a.png", "b.png" }) {
            File file = dir.resolve(name).toFile();
            // Real 4×4 PNG files are written because addMedia returns -1 for a file that does not
            // exist.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
            media.addMedia(file.toPath(), false, true);
        }
        // invokeAndWait runs the dialog work on the event dispatch thread and returns only when it
        // is done, so the assertions below see the removal.
        SwingUtilities.invokeAndWait(() -> {
            MediaBrowserDialog dialog = new MediaBrowserDialog(null);
            dialog.showCollection(media);
            // Delete removes the first item, a.png, leaving b.png as the only item.
            dialog.matches(new KeyEvent(dialog, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
            dialog.dispose();
        });
        assertEquals(1, media.getItems().size());
        assertEquals(dir.resolve("b.png"), media.getItems().get(0).getLocation());
    }
}
