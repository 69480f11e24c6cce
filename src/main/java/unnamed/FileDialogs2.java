package unnamed;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * The import formats the file dialogs know: the program's own ({@link FileAcceptor}) and those that plug-ins
 * register ({@link CadExchangePlugin} registers each CAD format), and the filters every file chooser offers.
 */
public final class FileDialogs2 {
    /** The registered import formats. */
    public static final FormatGroup GROUP = new FormatGroup();

    /** The point-cloud formats ({@link OutputFormat}) that imports read and exports write. */
    public static final CloudFormats CLOUD = new CloudFormats();

    private FileDialogs2() {
    }

    /** Adds the filters every file chooser offers after its own: all files. */
    public static void addDefaultFilters(List<ExtensionFilter> filters) {
        filters.add(new ExtensionFilter(FileExtension.ALL_FILES.getDotted(), "*" + FileExtension.ALL_FILES.getDotted()));
    }

    /** The point-cloud formats, found by the extension of a file, and their file chooser filters. */
    public static final class CloudFormats {
        /** @return the point-cloud format ({@link OutputFormat}) of files with that extension, null when none */
        public Object formatFor(FileExtension extension) {
            if (extension != null) {
                for (OutputFormat format : OutputFormat.values()) {
                    // Compared ignoring case; when two formats share an extension the first
                    // declared wins.
                    if (format.getExtension().getExtension().equalsIgnoreCase(extension.getExtension())) {
                        return format;
                    }
                }
            }
            return null;
        }

        /** @return the {@link OutputFormat} for the extension, null when no point-cloud format has it */
        public Object resolve(FileExtension extension) {
            return formatFor(extension);
        }

        /**
         * @param save filters for saving: the text formats written (PTS, XYZ); else every format read
         * @param allFiles also a filter that takes every file
         */
        public List<TypeFileFilter> getFilters(boolean save, boolean allFiles) {
            List<TypeFileFilter> filters = new java.util.ArrayList<>();
            for (OutputFormat format : OutputFormat.values()) {
                // Saving offers only PTS and XYZ; reading offers every format in declaration
                // order.
                if (!save || format == OutputFormat.PTS || format == OutputFormat.XYZ) {
                    filters.add(new TypeFileFilter(format.describe(), format.getExtension()));
                }
            }
            if (allFiles) {
                filters.add(new TypeFileFilter(FileExtension.ALL_FILES.getDotted(), FileExtension.ALL_FILES));
            }
            return filters;
        }
    }

    /** A list of import formats, found by the extension of a file. */
    public static final class FormatGroup {
        /**
         * Copy-on-write so detect and getExtensionFilters can iterate while a plug-in registers,
         * without a ConcurrentModificationException.
         */
        private final List<CadFormatPlugin> formats = new CopyOnWriteArrayList<>();

        /** Adds a format that a plug-in reads. */
        public void register(CadFormatPlugin format) {
            // Null and already registered formats are ignored, so registering twice adds no second
            // filter.
            if (format != null && !formats.contains(format)) {
                formats.add(format);
            }
        }

        /**
         * @param extension the extension of a file
         * @return the format that reads files with that extension (the program's own first), null when none does
         */
        public LoadStatus detect(FileExtension extension) {
            // Formats decide by file name, so a made-up name with the extension is enough and the
            // file need not exist; extension must not be null.
            File file = new File("file" + extension.getDotted());
            // The program's own formats are asked first, so a plug-in cannot take over an
            // extension the program reads itself.
            for (FileAcceptor format : FileAcceptor.values()) {
                if (format.accepts(file)) {
                    return format;
                }
            }
            for (CadFormatPlugin format : formats) {
                if (format.accepts(file)) {
                    return format;
                }
            }
            return null;
        }

        /**
         * @param combined first a filter that takes the files of every format
         * @param allFiles last a filter that takes every file
         * @return the file chooser filters of the formats, the program's own first
         */
        public List<ExtensionFilter> getExtensionFilters(boolean combined, boolean allFiles) {
            List<LoadStatus> all = new java.util.ArrayList<>(List.of(FileAcceptor.values()));
            all.addAll(formats);
            List<ExtensionFilter> filters = new java.util.ArrayList<>();
            List<String> patterns = new java.util.ArrayList<>();
            for (LoadStatus format : all) {
                // One pattern per format, "*" before its dotted extension; duplicates are not
                // merged, so the combined filter lists each.
                String pattern = "*" + format.getType().getExtension().getDotted();
                patterns.add(pattern);
                filters.add(new ExtensionFilter(format.getType().getName(), pattern));
            }
            if (combined) {
                // The combined filter goes to the head, before the all-files filter appended at
                // the end.
                filters.add(0, new ExtensionFilter(String.join(", ", patterns), patterns));
            }
            if (allFiles) {
                addDefaultFilters(filters);
            }
            return filters;
        }
    }
}
