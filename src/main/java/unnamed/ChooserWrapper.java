/*
 * Adapts a Swing CustomFileChooser to FileChooser: open shows it as an open dialog over the owner
 * and keeps the approved file.
 */
package unnamed;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

class ChooserWrapper extends FileChooser {
    private final CustomFileChooser chooser;
    private final JDialog owner;

    ChooserWrapper(final CustomFileChooser chooser, final JDialog owner) {
        this.chooser = chooser;
        this.owner = owner;
    }

    File selectedFile = null;

    @Override
    public void open() {
        // Cleared first so that a cancelled dialog reports null rather than the previous choice.
        selectedFile = null;
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            selectedFile = chooser.getSelectedFile();
        }
    }

    @Override
    public File getSelectedFile() {
        return selectedFile;
    }
}
