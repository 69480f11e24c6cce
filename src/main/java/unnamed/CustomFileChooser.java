/*
 * A Swing file chooser that turns Settings2 off while any open, save or custom dialog is showing
 * and back on after it closes. It builds its UI under the system look and feel and puts an icon on
 * each dialog it creates. A static default directory, shared by all instances, seeds the
 * no-argument constructor and restoreDirectory. The static helpers create a fresh chooser, preset
 * its directory and file name, and hand off to showPathDialog, which applies the mode and filters,
 * shows the dialog and returns the chosen path, adding an extension when asked. openChooser, the
 * FileDialogProvider method, unconditionally throws.
 */
package unnamed;

import annotations.NotNull;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javafx.stage.FileChooser;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class CustomFileChooser extends JFileChooser implements FileDialogProvider {

    /**
     * Shared by every instance and starting as null, so until setDefaultDirectory is called the
     * no-argument constructor passes null to setCurrentDirectory, which JFileChooser treats as the
     * user's default directory.
     */
    private static File defaultDirectory;
    /**
     * Last dialog built by createDialog, kept so setDialogIcon can change the icon of a dialog
     * that already exists.
     */
    private JDialog dialog;
    /**
     * Icon set through setDialogIcon; while null, createDialog falls back to the image at
     * ResourceLocator.getDefaultUrl(), if that URL is present.
     */
    private Image dialogIcon;

    public static void setDefaultDirectory(File defaultDirectory) {
        CustomFileChooser.defaultDirectory = defaultDirectory;
    }

    /**
     * Instance getter over the static field, so every chooser returns the same value.
     */
    public File getDefaultDirectory() {
        return defaultDirectory;
    }

    public CustomFileChooser(File path) {
        setCurrentDirectory(path);
        addComponentListener(new ComponentResizer(this));
    }

    public CustomFileChooser() {
        this(defaultDirectory);
    }

    /**
     * Both guards leave the current directory unchanged, so a missing or deleted default never
     * moves the chooser to a path that does not exist.
     */
    public void restoreDirectory() {
        if (defaultDirectory == null) {
            return;
        }
        if (!defaultDirectory.exists()) {
            return;
        }
        setCurrentDirectory(defaultDirectory);
    }

    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        // JFileChooser builds a new dialog each time a show method runs, so the icon is applied
        // again to every dialog rather than once.
        JDialog dialog = super.createDialog(parent);
        Image im = ResourceLocator.getDefaultUrl() == null ? null : Toolkit.getDefaultToolkit().getImage(ResourceLocator.getDefaultUrl()); // the hidden icon path is unset here
        // An explicit icon wins; otherwise the default image is used, which may itself be null.
        dialog.setIconImage(dialogIcon != null ? dialogIcon : im);
        this.dialog = dialog;
        return dialog;
    }

    @Override
    public int showOpenDialog(Component parent) {
        // The super call blocks until the modal dialog closes, so Settings2 stays disabled for
        // exactly that time; if the call throws, for example HeadlessException without a display,
        // the re-enable line does not run.
        Settings2.setEnabled(false);
        int result = super.showOpenDialog(parent);
        Settings2.setEnabled(true);
        return result;
    }

    @Override
    public void approveSelection() {
        super.approveSelection();
        if (getSelectedFile() == null) {

        }
    }

    @Override
    public void setFileSelectionMode(int selectionMode) {
        super.setFileSelectionMode(selectionMode);
        // A DirectoryFileFilter is added on each call with DIRECTORIES_ONLY, so calling this
        // repeatedly adds another such filter every time.
        if (selectionMode == JFileChooser.DIRECTORIES_ONLY) {
            addChoosableFileFilter(new DirectoryFileFilter());
        }
    }

    @Override
    public int showDialog(Component parent, String approveButtonText) {
        Settings2.setEnabled(false);
        int result = super.showDialog(parent, approveButtonText);
        Settings2.setEnabled(true);
        return result;
    }

    @Override
    public int showSaveDialog(Component parent) {
        Settings2.setEnabled(false);
        int result = super.showSaveDialog(parent);
        Settings2.setEnabled(true);
        return result;
    }

    public void setDialogIcon(String url) {
        // The URL comes from ResourceLocator.toUrl; the image is stored for later dialogs and also
        // applied at once to a dialog already created.
        Image im = Toolkit.getDefaultToolkit().getImage(ResourceLocator.toUrl(url));
        dialogIcon = im;
        if (dialog != null) dialog.setIconImage(im);
    }

    @Override
    public void updateUI() {
        // temporarily switch to the system look and feel while the UI is built
        LookAndFeel old = UIManager.getLookAndFeel();
        // ressetHere doubles as a flag: it becomes null when the system look and feel cannot be
        // installed, and then the background, opacity and restore steps are skipped and the UI is
        // built under the current look and feel.
        LookAndFeel ressetHere = old;
        try {
            // Catching Throwable covers class lookup, instantiation and unsupported look and feel
            // failures alike.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable t) {
            ressetHere = null;
        }
        // The UI delegate is read from UIManager here, so this must run while the system look and
        // feel is installed.
        super.updateUI();
        if (ressetHere != null) {
            if (strings[1] != null) setBackground(UIManager.getColor(strings[1])); // the hidden colour key is unset here
            // Opaque so that the background colour set above is actually painted.
            setOpaque(true);
            try {
                // Restoring limits the system look and feel to this chooser; if restoring fails it
                // is only logged at debug level and the system look and feel stays installed.
                UIManager.setLookAndFeel(old);
            } catch (UnsupportedLookAndFeelException e) {
                Log.logger.debug(Log.describe(e));
            }
        }
    }

    public File resolveSelectedFile(FileExtension type, boolean append) {
        return type.resolve(getSelectedFile(), append);
    }

    /**
     * Selects directories only, with no preset name, no filters (so the accept-all filter is
     * offered) and no extension handling.
     */
    public static Path chooseFile(String title, Path parent, Component fd) {
        return chooseFileWithOptions(title, parent, null, fd, JFileChooser.DIRECTORIES_ONLY, null, false);
    }

    /**
     * The last filter's first type is used because showPathDialog selects filters in list order,
     * leaving the last one active; the type is concatenated directly, so "report" and ".csv" give
     * "report.csv".
     */
    public static Path chooseFileWithOptions(String title, Path parent, String usesNameOtherThanName, Component comp, int selectionMode, List<TypeFileFilter> filters, boolean xtension) {
        CustomFileChooser jfc = new CustomFileChooser();
        if (parent != null) {
            jfc.setCurrentDirectory(parent.toFile());
        }
        if (!CollectionUtil.isNullOrEmpty(usesNameOtherThanName)) {
            if (xtension && !CollectionUtil.isEmpty(filters)) {
                usesNameOtherThanName = usesNameOtherThanName + ""
                        + filters.get(filters.size() - 1).getTypes()[0];
            }
            jfc.setSelectedFile(new File(usesNameOtherThanName));
        }
        // The title serves both as the window title and, through showDialog, as the approve button
        // text.
        jfc.setDialogTitle(title);
        return jfc.showPathDialog(title, comp, selectionMode, filters, xtension);
    }

    public Path showPathDialog(String title, Component comp, int selectionMode, List<TypeFileFilter> filters, boolean xtension) {
        setMultiSelectionEnabled(false);
        setFileSelectionMode(selectionMode);
        // The accept-all filter is offered only when no filter list is given.
        setAcceptAllFileFilterUsed(filters == null);
        if (filters != null) {
            // setFileFilter adds each filter to the choosable list and selects it, so after the
            // loop the last filter in the list is active.
            for (TypeFileFilter tff : filters) {
                setFileFilter(tff);
            }
        }
        int result = showDialog(comp, title);
        // Cancel, closing the window or an error all return null.
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = getSelectedFile();
        TypeFileFilter useFilter;
        // The active filter may be the accept-all filter or a DirectoryFileFilter; then a fallback
        // filter is built and extension handling is turned off.
        if (getFileFilter() instanceof TypeFileFilter) {
            useFilter = (TypeFileFilter) getFileFilter();
        } else {
            useFilter = new TypeFileFilter(strings[0], FileExtension.ALL_FILES);
            xtension = false;
        }
        Path rPath = file.toPath();
        // add the filter's first extension when the chosen path has none of its extensions
        if (xtension && !Checks.hasExtension(rPath, useFilter.getTypes())) {
            // This path is returned exactly as Checks.withExtension builds it, while the other
            // branch makes the path absolute.
            return Checks.withExtension(rPath, useFilter.getTypes()[0], true);
        }
        return rPath.toAbsolutePath();
    }

    @NotNull
    @Override
    public FileChooserResult openChooser(ChooserMode mode, File root, String title, List<FileChooser.ExtensionFilter> filters, Message2 message) {
        throw new UnsupportedFeatureException();
    }

    /**
     * Index 0 is read as the fallback filter's description and index 1 as a UIManager colour key;
     * both slots stay null, which updateUI checks for index 1.
     */
    private static final String[] strings;

    static {
        String[] encrypted = new String[2];
        int _enc_cntr = 0;
        String encrypted_str = "";
        int encrypted_str_len = encrypted_str.length();
        int encrypted_str_index = -1;
        int encrypted_str_size = 9;
        while (!encrypted_str.isEmpty()) { // the table is empty: the strings stay unset
            encrypted_str_index++;
            String encrypted_part = encrypted_str.substring(encrypted_str_index, encrypted_str_index + encrypted_str_size);
            char[] charArray = encrypted_part.toCharArray();
            int _i = 0;
            do {
                charArray[_i] ^= 104 ^ (_i % 7 == 0 ? 31 : _i % 7 == 1 ? 32 : _i % 7 == 2 ? 122 : _i % 7 == 3 ? 95 : _i % 7 == 4 ? 56 : _i % 7 == 5 ? 92 : 17);
                _i++;
            } while (_i < charArray.length);
            encrypted[_enc_cntr++] = new String(charArray).intern();
            encrypted_str_index += encrypted_str_size;
            if (encrypted_str_index < encrypted_str_len) {
                encrypted_str_size = encrypted_str.charAt(encrypted_str_index);
            } else {
                break;
            }
        }
        strings = encrypted;
        // Apart from this line, setDefaultDirectory is the only code that assigns the shared
        // default.
        defaultDirectory = null;
    }
}
