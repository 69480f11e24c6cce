/*
 * Sets a dialog icon path on CustomFileChooser and checks that the dialog it creates carries that
 * image.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Swing file chooser's dialog shows the icon that was chosen for it. */
class CustomFileChooserTest {

    @TempDir
    Path dir;

    @Test
    void anIconSetBeforeTheDialogIsShownIsTheDialogsIcon() throws Exception {
        // An empty file is enough. Toolkit.getImage loads lazily and returns the same Image for
        // repeated requests on one URL, so the two sides can compare equal without any pixel data.
        Path icon = Files.createFile(dir.resolve("icon.png"));
        CustomFileChooser chooser = new CustomFileChooser(dir.toFile());
        chooser.setDialogIcon(icon.toString());
        // createDialog builds the dialog without showing it, which is enough to read its icon
        // images.
        assertEquals(List.of(Toolkit.getDefaultToolkit().getImage(icon.toUri().toURL())), chooser.createDialog(null).getIconImages());
    }
}
