/*
 * Shows the Swing folder chooser over its owner dialog and keeps the folder only when the user
 * approves, so the chosen folder is read through getSelectedFile after open returns.
 */
package unnamed;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * A {@link FileChooser} of folders shown as the Swing {@link CustomFileChooser}.
 */
class SwingDirectoryChooser extends FileChooser {
    private final CustomFileChooser chooser;
    private final JDialog owner;
    private File selectedFile;

    SwingDirectoryChooser(CustomFileChooser chooser, JDialog owner) {
        this.chooser = chooser;
        this.owner = owner;
    }

    @Override
    public void open() {
        // Cleared first so that a cancelled or closed dialog leaves null rather than an earlier
        // choice.
        selectedFile = null;
        if (chooser.showDialog(owner, null) == JFileChooser.APPROVE_OPTION) {
            selectedFile = chooser.getSelectedFile();
        }
    }

    @Override
    public File getSelectedFile() {
        return selectedFile;
    }
}
