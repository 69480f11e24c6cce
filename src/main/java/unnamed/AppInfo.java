package unnamed;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Locale;

/**
 * A kind of file known by its extension: its plain and dotted forms, the file filter that lists it, and the
 * names and paths of files of this kind.
 */
public interface AppInfo {
    /** Files of no particular kind (no extension). */
    AppInfo EMPTY = new NoExtension();
    /** The kind assumed when nothing tells the kind of a content. */
    AppInfo DEFAULT = new FileExtension("*");
    /** Raw binary content. */
    AppInfo BINARY = new FileExtension("bin");

    /** The extension without dot, e.g. "java"; "*" for any. */
    String getExtension();

    /** The extension with its dot, e.g. ".java". */
    String getDotted();

    /** The file chooser filter for this kind. */
    default TypeFileFilter getDescriptor() {
        return new TypeFileFilter(null, this);
    }

    /** Whether a file is of this kind (by its name; "*" takes every file). */
    default boolean accepts(File file) {
        if (file == null) {
            return false;
        }
        // "*" is checked first, so it takes every file, even one without any extension.
        if ("*".equals(getExtension())) {
            return true;
        }
        String dotted = getDotted();
        // An empty dotted form matches nothing. Both sides are lowercased with Locale.ROOT, so
        // "A.JAVA" is of kind ".java" whatever the user's locale.
        return !dotted.isEmpty() && file.getName().toLowerCase(Locale.ROOT).endsWith(dotted.toLowerCase(Locale.ROOT));
    }

    /**
     * The name of a file of this kind.
     * @param replace when true an extension the base name has is replaced, else this one is added
     */
    default String buildName(String baseName, boolean replace) {
        // Without replace the extension is appended as is, so "notes.txt" with ".java" becomes
        // "notes.txt.java".
        String base = replace ? Checks.stripExtension(baseName) : baseName;
        return base + getDotted();
    }

    /** The path of a file of this kind beside the given one (named after it). */
    default Path resolvePath(Path path, boolean replace) {
        // The path must have a file name part, since a root path has none. The result stays in the
        // same folder.
        return path.resolveSibling(buildName(path.getFileName().toString(), replace));
    }

    /** Tells the file kind to its owner (for tracing forwarded updates). */
    default void a(Object owner) {
        Log.logger.debug("file kind " + getDotted() + " forwarded to " + owner);
    }

    /** The stream to read content of this kind through: the content as it is. */
    default InputStream wrap(InputStream content) {
        return content;
    }

    /** The kind of a file name or path (by its extension). */
    static AppInfo of(String fileName) {
        // A null name is treated as an empty one.
        return FileExtension.fromName(fileName == null ? "" : fileName);
    }

    /** A file name with the characters that file systems refuse replaced by '_'. */
    static String sanitizeName(String name) {
        // A null name gives "". Example: "a/b:c?.txt" becomes "a_b_c_.txt". Control characters 0
        // to 31 are replaced as well.
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", "_");
    }
}
