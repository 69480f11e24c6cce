package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileNameExtensionFilter;

/** The image file formats the program reads and writes, with their file extension and ImageIO name. */
public enum ImageFormat implements AppInfo {
    /**
     * UNKNOWN has an empty ImageIO name and extension.
     */
    UNKNOWN("", ""),
    PNG("png", ".png"),
    JPG("jpeg", ".jpg"),
    BMP("bmp", ".bmp"),
    TIF("tiff", ".tif");

    /** The formats that located (photo) images are looked for in, in order. */
    public static final List<ImageFormat> LOC_IMAGE_TYPES = List.of(JPG, PNG);

    private final String formatName;
    private final String extension;

    ImageFormat(String formatName, String extension) {
        this.formatName = formatName;
        this.extension = extension;
    }

    /** The extension with its dot (".png"). */
    public String extension() {
        return extension;
    }

    /** The extension with its dot, as {@link #extension()}. */
    public String getExtension() {
        return extension;
    }

    @Override
    public String getDotted() {
        return extension;
    }

    /** The path of an image of this format beside {@code path} (see {@link AppInfo#resolvePath}). */
    public Path resolve(Path path, boolean replace) {
        return resolvePath(path, replace);
    }

    /** The name of an image file of this format (see {@link AppInfo#buildName}). */
    public String fileName(String baseName, boolean replace) {
        return buildName(baseName, replace);
    }

    /** The extension with its dot, as file names are made with it ({@code key + ImageFormat.PNG}). */
    @Override
    public String toString() {
        // Returning the extension lets string concatenation build file names.
        return extension;
    }

    /** The name ImageIO writes the format under. */
    public String getFormatName() {
        return formatName;
    }

    /** A file chooser filter for this format. */
    public FileNameExtensionFilter getFilter() {
        // UNKNOWN gets "*". The others lose their leading dot, as the filter wants.
        String ext = extension.isEmpty() ? "*" : extension.substring(1);
        // The JPG filter also accepts ".jpeg".
        return this == JPG ? new FileNameExtensionFilter(name(), ext, "jpeg") : new FileNameExtensionFilter(name(), ext);
    }

    /** The format a file name ends with (UNKNOWN when none). */
    public static ImageFormat fromPath(String name) {
        if (name == null) {
            return UNKNOWN;
        }
        // Locale.ROOT keeps the lower-casing of "I" the same in every default locale.
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return PNG;
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return JPG;
        }
        if (n.endsWith(".bmp")) {
            return BMP;
        }
        if (n.endsWith(".tif") || n.endsWith(".tiff")) {
            return TIF;
        }
        return UNKNOWN;
    }

    public static ImageFormat fromPath(Path path) {
        return forFile(path);
    }

    public static ImageFormat fromFile(File file) {
        return file == null ? UNKNOWN : fromPath(file.getName());
    }

    public static ImageFormat forFile(Path path) {
        // getFileName is null for a root path.
        return path == null || path.getFileName() == null ? UNKNOWN : fromPath(path.getFileName().toString());
    }

    /** The format of a described resource: by the name it carries. */
    public static ImageFormat of(Object info) {
        return info == null ? UNKNOWN : fromPath(String.valueOf(info));
    }
}
