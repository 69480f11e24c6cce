package unnamed;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public abstract class FileChooser {

    public static final boolean ALLOW_DIRECTORIES_DEFAULT = false;
    public static final boolean ALLOW_FILES_DEFAULT = true;

    public abstract void open();

    public abstract File getSelectedFile();

    public String getSelectedPath() {

        return canonicalPath(getSelectedFile());
    }

    private static String canonicalPath(final File file) {
        if (file != null) {
            try {
                return file.getCanonicalPath();
            } catch (final IOException ignored) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static FileChooser createFileDialog(final JDialog owner, final boolean save, final String folder,
                                               final String title, final String filterDescription, final String[] extensions) {
        if (CollectionUtil.useSwingDialogs()) {
            final CustomFileChooser chooser;
            if (folder != null) {
                chooser = new CustomFileChooser(new File(folder));
            } else {
                chooser = new CustomFileChooser();
            }

            chooser.setDialogType(save ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
            chooser.setDialogTitle(title);
            if (extensions != null && extensions.length > 0) {
                chooser.setFileFilter(new ExtensionFileFilter(filterDescription, extensions));
            }

            return new ChooserWrapper(chooser, owner);
        } else {
            final FileDialog dialog = new FileDialog(owner, title, save ? FileDialog.SAVE : FileDialog.LOAD);

            dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
            dialog.setAutoRequestFocus(true);
            dialog.setFocusable(true);
            dialog.setDirectory(folder);

            if (extensions != null && extensions.length > 0) {
                dialog.setFilenameFilter(new AwtExtensionFilter(extensions));
            }

            return new AwtFileChooser(dialog);
        }
    }

    public static FileChooser createDirectoryDialog(final JDialog owner, final String folder, final String title) {
        if (CollectionUtil.useSwingDialogs()) {
            final CustomFileChooser chooser;
            if (folder != null) {
                chooser = new CustomFileChooser(new File(folder));
            } else {
                chooser = new CustomFileChooser();
            }

            chooser.setDialogTitle(title);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setAcceptAllFileFilterUsed(false);

            return new SwingDirectoryChooser(chooser, owner);
        } else {
            final FileDialog dialog = new FileDialog(owner, title, FileDialog.LOAD);
            dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
            dialog.setAutoRequestFocus(true);
            dialog.setFocusable(true);
            dialog.setDirectory(folder);
            dialog.setFilenameFilter(new AcceptAllFilter());

            return new AwtDirectoryChooser(dialog);
        }
    }
}
