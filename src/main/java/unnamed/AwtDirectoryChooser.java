package unnamed;

import java.awt.FileDialog;
import java.io.File;

/**
 * A {@link FileChooser} of folders shown as the platform's AWT file dialog: the folder the user ends in
 * (or the folder of the file picked there) is the one chosen.
 */
class AwtDirectoryChooser extends FileChooser {
    private final FileDialog dialog;
    private File selectedFile;

    AwtDirectoryChooser(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void open() {
        selectedFile = null;
        String property = "apple.awt.fileDialogForDirectories";
        String old = System.getProperty(property);
        System.setProperty(property, "true");
        try {
            dialog.setVisible(true);
        } finally {
            if (old == null) {
                System.clearProperty(property);
            } else {
                System.setProperty(property, old);
            }
        }
        String dir = dialog.getDirectory();
        String file = dialog.getFile();
        if (dir != null) {
            File chosen = file != null ? new File(dir, file) : new File(dir);
            selectedFile = chosen.isDirectory() ? chosen : chosen.getParentFile();
        }
        dialog.dispose();
    }

    @Override
    public File getSelectedFile() {
        return selectedFile;
    }
}
