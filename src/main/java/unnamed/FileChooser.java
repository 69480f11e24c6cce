/*
 * Picks files or folders through one of two backends: a Swing CustomFileChooser when
 * CollectionUtil.useSwingDialogs() is true, otherwise an AWT FileDialog. The factories configure
 * the chosen dialog and wrap it in a subclass; callers call open and then getSelectedFile or
 * getSelectedPath. choose is a separate one-shot helper that shows a Swing chooser at once and
 * returns a Path.
 */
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

    /**
     * Call after open; gives null when nothing was chosen or when canonicalisation throws
     * IOException.
     */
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
            // With a null folder the chooser starts in its own default directory.
            if (folder != null) {
                chooser = new CustomFileChooser(new File(folder));
            } else {
                chooser = new CustomFileChooser();
            }

            chooser.setDialogType(save ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
            chooser.setDialogTitle(title);
            // A filter is set only when extensions are given; otherwise the chooser keeps its
            // default filter.
            if (extensions != null && extensions.length > 0) {
                chooser.setFileFilter(new ExtensionFileFilter(filterDescription, extensions));
            }

            return new ChooserWrapper(chooser, owner);
        } else {
            final FileDialog dialog = new FileDialog(owner, title, save ? FileDialog.SAVE : FileDialog.LOAD);

            // Application-modal, so every other window of the program is blocked while the dialog
            // is open.
            dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
            dialog.setAutoRequestFocus(true);
            dialog.setFocusable(true);
            // folder is passed as given and may be null.
            dialog.setDirectory(folder);

            if (extensions != null && extensions.length > 0) {
                dialog.setFilenameFilter(new AwtExtensionFilter(extensions));
            }

            return new AwtFileChooser(dialog);
        }
    }

    /**
     * Asks for a file (mode: a JFileChooser selection mode) in a modal chooser over the parent, starting in the folder
     * with the file name given and offering the filters (the first is chosen); save: a save dialog. Returns the path
     * chosen, with the chosen filter's extension added when a saved name has none; null when cancelled.
     */
    public static java.nio.file.Path choose(final String title, final java.nio.file.Path folder, final String fileName,
                                            final java.awt.Component parent, final int mode,
                                            final java.util.List<javax.swing.filechooser.FileNameExtensionFilter> filters,
                                            final boolean save) {
        // filters must not be null because the loop below iterates it; an empty list leaves the
        // chooser's default filter selected.
        final CustomFileChooser chooser = folder != null ? new CustomFileChooser(folder.toFile()) : new CustomFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(mode);
        for (final javax.swing.filechooser.FileNameExtensionFilter filter : filters) {
            chooser.addChoosableFileFilter(filter);
        }
        if (!filters.isEmpty()) {
            chooser.setFileFilter(filters.get(0));
        }
        if (fileName != null) {
            // The name is resolved against the chooser's current directory, which is folder when
            // one was given.
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName));
        }
        final int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        // A cancel, an error or an approval with no file selected all return null.
        if (answer != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // Example: saving "report" with the first filter's extensions starting with "csv" gives
        // "report.csv"; a name containing any dot, such as "v1.2 notes", is kept unchanged.
        if (save && !file.getName().contains(".")
                && chooser.getFileFilter() instanceof javax.swing.filechooser.FileNameExtensionFilter filter) {
            file = new File(file.getParentFile(), file.getName() + "." + filter.getExtensions()[0]);
        }
        return file.toPath();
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
            // Without the all-files filter the chooser offers only the folder view.
            chooser.setAcceptAllFileFilterUsed(false);

            return new SwingDirectoryChooser(chooser, owner);
        } else {
            final FileDialog dialog = new FileDialog(owner, title, FileDialog.LOAD);
            dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
            dialog.setAutoRequestFocus(true);
            dialog.setFocusable(true);
            dialog.setDirectory(folder);
            // The AWT path uses a LOAD dialog that accepts every entry, since FileDialog has no
            // folders-only mode here.
            dialog.setFilenameFilter(new AcceptAllFilter());

            return new AwtDirectoryChooser(dialog);
        }
    }
}
