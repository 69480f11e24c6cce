/*
 * open shows the dialog, reads the choice from it and disposes of it; getSelectedFile keeps that
 * choice until the next open.
 */
package unnamed;

import java.awt.FileDialog;
import java.io.File;

/**
 * A {@link FileChooser} shown as the platform's AWT file dialog.
 */
class AwtFileChooser extends FileChooser {
    private final FileDialog dialog;
    private File selectedFile;

    AwtFileChooser(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void open() {
        // Cleared first, so a cancelled dialog, whose getFile is null, leaves no earlier pick.
        selectedFile = null;
        dialog.setVisible(true);
        String file = dialog.getFile();
        if (file != null) {
            selectedFile = new File(dialog.getDirectory(), file);
        }
        dialog.dispose();
    }

    @Override
    public File getSelectedFile() {
        return selectedFile;
    }
}
