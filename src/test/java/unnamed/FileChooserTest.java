/*
 * Checks the Swing open dialog end to end. The dialog's open runs on its own thread while the test
 * thread polls the event thread until a showing JDialog holds a JFileChooser. The test then checks
 * the chooser's start folder and extension filter and approves a file on the event thread. Last,
 * it joins the opener before reading back the chosen path, so that open has finished when the path
 * is checked.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Swing open dialog starts in the given folder, filters by extension, and hands back the file the user approves. */
class FileChooserTest {

    @TempDir
    Path dir;

    @Test
    void theApprovedFileIsHandedBack() throws Exception {
        // The property is set before createFileDialog builds the dialog; the search below looks
        // for a Swing JFileChooser.
        System.setProperty("app.swingDialogs", "true");
        File image = Files.createFile(dir.resolve("scan.png")).toFile();
        FileChooser dialog = FileChooser.createFileDialog(null, false, dir.toString(), "Open", "Images", new String[] {"png", "jpg"});
        // open runs off the test thread, which leaves the test thread free to find and drive the
        // chooser; this thread is joined only after approval.
        Thread user = new Thread(dialog::open);
        user.start();

        AtomicReference<JFileChooser> shown = new AtomicReference<>();
        // Polls up to 200 times at 25 ms, about five seconds in all, and stops once a chooser is
        // found. The window lookup goes through invokeAndWait so that Swing state is read on the
        // event thread.
        for (int i = 0; i < 200 && shown.get() == null; i++) {
            Thread.sleep(25);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    // Only the first component of each dialog's content pane is tested, so a
                    // chooser placed elsewhere in the dialog would not be found.
                    if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponent(0) instanceof JFileChooser c) shown.set(c);
                }
            });
        }
        JFileChooser chooser = shown.get();
        assertNotNull(chooser);
        // Canonical forms are compared because the temporary folder may be reached by a different
        // spelling than the chooser reports.
        assertEquals(dir.toFile().getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
        assertTrue(chooser.getFileFilter().accept(image));
        // notes.txt is never created, so this checks the filter by name alone.
        assertFalse(chooser.getFileFilter().accept(new File(dir.toFile(), "notes.txt")));

        // Selecting and approving run on the event thread; approval closes the chooser and lets
        // open return.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(image);
            chooser.approveSelection();
        });
        // Waits at most five seconds for open to return before the chosen path is read.
        user.join(5000);
        assertEquals(image.getCanonicalPath(), dialog.getSelectedPath());
    }
}
