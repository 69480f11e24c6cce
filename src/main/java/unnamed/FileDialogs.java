/*
 * Every static entry point builds one FileDialogs instance that holds the dialog's settings and
 * calls select, which tries the JavaFX dialog first and falls back to the Swing chooser. The
 * JavaFX runtime is started at most once per process and kept alive between dialogs; a failed
 * start switches native dialogs off for the rest of the run. Both paths return a FileChooserResult
 * whose file list is empty on cancel, and the Swing path maps the filter the user chose back to a
 * JavaFX filter.
 */
package unnamed;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The program's file dialogs. Native (JavaFX) dialogs are run on the JavaFX thread while a modal Swing dialog
 * holds the Swing windows ({@link TimedEdtCall}); when they are switched off or cannot start, the Swing
 * {@link CustomFileChooser} is shown instead.
 */
public final class FileDialogs {
    /** Seconds to wait for the JavaFX thread to take a dialog before falling back to Swing. */
    private static final long FX_START_TIMEOUT = 10;

    /**
     * Starting with the system property dialogs.swing set to true gives Swing dialogs from the
     * start; setNative and a failed JavaFX start change it later.
     */
    private static boolean nativeDialogs = !Boolean.getBoolean("dialogs.swing");
    private static volatile boolean flagged;
    private static volatile boolean fxStarted;

    private final ChooserMode mode;
    private final File initialFile;
    private final String fileName;
    private final List<ExtensionFilter> filters;
    private final ExtensionFilter defaultFilter;
    private final Message2 title;
    private final boolean directory;

    private FileDialogs(ChooserMode mode, File initialFile, String fileName, List<?> filters,
                        ExtensionFilter defaultFilter, Message2 title, boolean directory) {
        // A null mode opens a single file.
        this.mode = mode == null ? ChooserMode.OPEN_ONE : mode;
        this.initialFile = initialFile;
        this.fileName = fileName;
        // The filters are converted once here; list elements of any other type are dropped.
        this.filters = toExtensionFilters(filters);
        this.defaultFilter = defaultFilter;
        this.title = title;
        this.directory = directory;
    }

    // ------------------------------------------------------------------ settings

    /** Whether native (JavaFX) dialogs are used. */
    public static boolean isNative() {
        return nativeDialogs;
    }

    public static void setNative(boolean value) {
        nativeDialogs = value;
    }

    /** A flag the dialog code turns over after each native dialog. */
    public static boolean isFlagged() {
        return flagged;
    }

    public static void setFlagged(boolean value) {
        flagged = value;
    }

    // ------------------------------------------------------------------ entry points

    /** A folder dialog starting at the given folder; the chosen folder, or the given one when cancelled. */
    public static File choose(ChooserMode mode, File current, Message2 title) {
        // A start that is not an existing folder is not passed to the dialog; on cancel the given
        // folder comes back unchanged.
        File start = current != null && current.isDirectory() ? current : null;
        File chosen = new FileDialogs(mode, start, null, null, null, title, true).show();
        return chosen != null ? chosen : current;
    }

    /** One file to open; none when cancelled. */
    public static File chooseFile(ChooserMode mode, File initial, Message2 title) {
        return new FileDialogs(mode, initial, null, null, null, title, false).show();
    }

    public static FileSelection chooseFiles(ChooserMode mode, File initial, List<?> filters) {
        return showDialog(mode, initial, null, filters, null, null);
    }

    public static FileSelection chooseFiles(ChooserMode mode, File initial, String fileName, List<?> filters,
                                            ExtensionFilter defaultFilter, Message2 title) {
        return showDialog(mode, initial, fileName, filters, defaultFilter, title);
    }

    public static FileSelection showOpenDialog(ChooserMode mode, File initial, List<?> filters) {
        return showDialog(mode, initial, null, filters, null, null);
    }

    /** A file to save to; none when cancelled. */
    public static File showSaveDialog(ChooserMode mode, File initial, Message2 title) {
        return new FileDialogs(ChooserMode.SAVE_ONE, initial, null, null, null, title, false).show();
    }

    /** A save dialog to show later with {@link #show()}. */
    public static FileDialogs saveDialog(ChooserMode mode, File folder, String fileName, List<?> filters) {
        // A null mode means saving here, unlike the constructor's default of opening one file.
        return new FileDialogs(mode == null ? ChooserMode.SAVE_ONE : mode, folder, fileName, filters, null, null, false);
    }

    /** Shows a dialog and returns what was chosen: never null, empty when cancelled. */
    public static FileSelection showDialog(ChooserMode mode, File initial, String fileName, List<?> filters,
                                           ExtensionFilter defaultFilter, Message2 title) {
        // select never gives null, so toSelection always has a result to convert.
        return new FileDialogs(mode, initial, fileName, filters, defaultFilter, title, false).select().toSelection();
    }

    // ------------------------------------------------------------------ showing

    /** Shows the dialog; the first file chosen, or none. */
    public File show() {
        List<File> files = select().files();
        return files.isEmpty() ? null : files.get(0);
    }

    FileChooserResult select() {
        // Without a screen the result is the same empty one a cancel gives, so callers need no
        // separate case.
        if (GraphicsEnvironment.isHeadless()) {
            Log.logger.warn("no screen: the file dialog cannot be shown");
            return new FileChooserResult(List.of(), null);
        }
        if (nativeDialogs && startFx()) {
            try {
                // A null result, like any exception, falls through to the Swing dialog below.
                FileChooserResult result = new TimedEdtCall<>(this, this::showFx)
                        .callWithTimeout(FX_START_TIMEOUT, TimeUnit.SECONDS);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                Log.logger.warn("native file dialog failed, using the Swing one: " + e);
            }
        }
        return showSwing();
    }

    private static synchronized boolean startFx() {
        if (fxStarted) {
            return true;
        }
        try {
            // Platform.startup throws IllegalStateException when the JavaFX toolkit is already
            // running, which counts as started.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyRunning) {
            // the JavaFX runtime was started elsewhere
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Log.logger.warn("JavaFX cannot start: " + e);
            // Native dialogs stay off for later calls too, so a failing start is not tried again.
            nativeDialogs = false;
            return false;
        }
        // Otherwise closing the last JavaFX window would end the runtime, and Platform.startup
        // cannot bring it back for the next dialog.
        Platform.setImplicitExit(false);
        fxStarted = true;
        return true;
    }

    private File startFolder() {
        if (initialFile == null) {
            return null;
        }
        // A file's parent folder is used: for /data/scan.obj the dialog starts in /data; a folder
        // that does not exist gives null and the dialog uses its own default.
        File folder = initialFile.isDirectory() ? initialFile : initialFile.getParentFile();
        return folder != null && folder.isDirectory() ? folder : null;
    }

    private String titleText() {
        return title == null ? null : title.toString();
    }

    private FileChooserResult showFx() {
        if (directory) {
            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setInitialDirectory(startFolder());
            if (titleText() != null) {
                chooser.setTitle(titleText());
            }
            File dir = chooser.showDialog(null);
            return new FileChooserResult(dir == null ? List.of() : List.of(dir), null);
        }
        FileChooser chooser = new FileChooser();
        chooser.setInitialDirectory(startFolder());
        if (titleText() != null) {
            chooser.setTitle(titleText());
        }
        // An explicit file name wins over the name of an existing initial file.
        if (fileName != null && !fileName.isEmpty()) {
            chooser.setInitialFileName(fileName);
        } else if (initialFile != null && initialFile.isFile()) {
            chooser.setInitialFileName(initialFile.getName());
        }
        chooser.getExtensionFilters().addAll(filters);
        // The default filter is selected only when it is one of the offered filters; otherwise
        // JavaFX keeps its own choice.
        if (defaultFilter != null && filters.contains(defaultFilter)) {
            chooser.setSelectedExtensionFilter(defaultFilter);
        }
        List<File> files = new ArrayList<>();
        switch (mode) {
            case SAVE_ONE -> {
                File f = chooser.showSaveDialog(null);
                if (f != null) {
                    files.add(f);
                }
            }
            case OPEN_MULTIPLE -> {
                List<File> many = chooser.showOpenMultipleDialog(null);
                if (many != null) {
                    files.addAll(many);
                }
            }
            // OPEN_ONE and every other mode not matched above open a single file.
            default -> {
                File f = chooser.showOpenDialog(null);
                if (f != null) {
                    files.add(f);
                }
            }
        }
        // The filter still selected is returned so the caller can see which format the user
        // picked.
        return new FileChooserResult(files, chooser.getSelectedExtensionFilter());
    }

    private FileChooserResult showSwing() {
        CustomFileChooser chooser = new CustomFileChooser();
        File folder = startFolder();
        if (folder != null) {
            chooser.setCurrentDirectory(folder);
        }
        if (titleText() != null) {
            chooser.setDialogTitle(titleText());
        }
        if (directory) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        chooser.setMultiSelectionEnabled(mode == ChooserMode.OPEN_MULTIPLE);
        if (fileName != null && !fileName.isEmpty()) {
            // With no start folder, new File(null, fileName) leaves the name relative to the
            // working directory.
            chooser.setSelectedFile(new File(folder, fileName));
        }
        List<FileNameExtensionFilter> swingFilters = new ArrayList<>();
        for (ExtensionFilter filter : filters) {
            FileNameExtensionFilter swing = toSwing(filter);
            // Filters made only of wildcards give no Swing filter and are not offered.
            if (swing != null) {
                swingFilters.add(swing);
                chooser.addChoosableFileFilter(swing);
                // Compared by identity, so only the very filter object passed as default is
                // preselected.
                if (filter == defaultFilter) {
                    chooser.setFileFilter(swing);
                }
            }
        }
        int answer = mode == ChooserMode.SAVE_ONE ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
        if (answer != JFileChooser.APPROVE_OPTION) {
            return new FileChooserResult(List.of(), null);
        }
        List<File> files = mode == ChooserMode.OPEN_MULTIPLE ? List.of(chooser.getSelectedFiles())
                : List.of(chooser.getSelectedFile());
        // The chooser's built-in accept-all filter is not in swingFilters, so choosing it gives -1
        // and a null filter.
        int index = swingFilters.indexOf(chooser.getFileFilter());
        return new FileChooserResult(files, index >= 0 ? filters.get(index) : null);
    }

    /** The Swing form of a JavaFX filter ("*.png" becomes "png"); none for a filter of all files. */
    static FileNameExtensionFilter toSwing(ExtensionFilter filter) {
        List<String> extensions = new ArrayList<>();
        for (String pattern : filter.getExtensions()) {
            // For example "*.png" becomes "png" and "png" stays "png", while "*" becomes "" and
            // "*.*" becomes "*", both dropped below.
            String ext = pattern.startsWith("*.") ? pattern.substring(2) : pattern.replace("*", "");
            if (!ext.isEmpty() && !ext.equals("*")) {
                extensions.add(ext.toLowerCase(Locale.ROOT));
            }
        }
        return extensions.isEmpty() ? null
                : new FileNameExtensionFilter(filter.getDescription(), extensions.toArray(new String[0]));
    }

    /** Takes JavaFX filters as they are and {@link FileExtensionFilter}s in their JavaFX form. */
    static List<ExtensionFilter> toExtensionFilters(List<?> filters) {
        List<ExtensionFilter> result = new ArrayList<>();
        if (filters != null) {
            for (Object filter : filters) {
                // Elements of any other type are skipped without notice.
                if (filter instanceof ExtensionFilter fx) {
                    result.add(fx);
                } else if (filter instanceof FileExtensionFilter own) {
                    result.add(own.toExtensionFilter());
                }
            }
        }
        return result;
    }
}
