package unnamed;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * A file or web location given as text, with the kind of location it must be ({@link Path} or {@link URI})
 * and whether it must exist. Path editors hold their value in it. Also opens such locations with the
 * desktop, and holds the dictionary of localized page labels.
 */
public class ChangeSource {
    /**
     * Static, so shared by all instances; empty until setDictionary is called.
     */
    private static Map<String, String> dictionary = Collections.emptyMap();

    private final String text;
    /**
     * Not final: setType changes what getPath and getUri answer, and also equals and hashCode, so
     * it must not change while the value sits in a hash collection.
     */
    private Class<?> type;
    private final boolean existenceRequired;

    public ChangeSource() {
        this((String) null, Path.class, false);
    }

    public ChangeSource(Path path) {
        this(path == null ? null : path.toString(), Path.class, false);
    }

    public ChangeSource(String text, Class<?> type) {
        this(text, type, false);
    }

    /**
     * @param text location text
     * @param type {@link Path} or {@link URI}
     * @param existenceRequired whether the location must exist to be valid
     */
    public ChangeSource(String text, Class<?> type, boolean existenceRequired) {
        this.text = text;
        // A null kind means Path.
        this.type = type == null ? Path.class : type;
        this.existenceRequired = existenceRequired;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }

    /** A note on the change (an importer writes the transform it applied), null for none. */
    private String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isExistenceRequired() {
        return existenceRequired;
    }

    public boolean isEmpty() {
        // Text of spaces only counts as empty.
        return text == null || text.isBlank();
    }

    /** @return the location as a path, null when it is empty or no valid path */
    public Path getPath() {
        if (isEmpty()) {
            return null;
        }
        try {
            // Text starting "file:" is read as a URI even for a Path kind; only the file scheme
            // yields a path, web locations give null.
            if (type == URI.class || text.startsWith("file:")) {
                URI uri = new URI(text.trim());
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    return Paths.get(uri);
                }
                return null;
            }
            // Paths.get throws InvalidPathException, an IllegalArgumentException, so bad text
            // gives null.
            return Paths.get(text.trim());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
    }

    /** @return the location as a file, null when it is empty or no valid path */
    public File getFile() {
        Path path = getPath();
        return path == null ? null : path.toFile();
    }

    /** @return the location as a URI, null when it is empty or invalid */
    public URI getUri() {
        if (isEmpty()) {
            return null;
        }
        try {
            // Any valid URI counts, web ones too; for a Path kind the path is turned into its file
            // URI.
            if (type == URI.class) {
                return new URI(text.trim());
            }
            Path path = getPath();
            return path == null ? null : path.toUri();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** @return this value when its text is a valid location of its kind, else null */
    public ChangeSource resolve() {
        return resolve(false);
    }

    /**
     * @param mustExist whether the location must also exist
     * @return this value when its text is a valid location of its kind (and exists, if asked), else null
     */
    public ChangeSource resolve(boolean mustExist) {
        // Validity is judged by the kind: a URI kind accepts web locations, a Path kind does not.
        Object location = type == URI.class ? getUri() : getPath();
        if (location == null) {
            return null;
        }
        return !mustExist || exists() ? this : null;
    }

    /** @return whether the location is a file or folder that exists (web locations always do) */
    public boolean exists() {
        // Web locations are counted as existing without any lookup.
        if (type == URI.class && getUri() != null && !"file".equalsIgnoreCase(getUri().getScheme())) {
            return true;
        }
        Path path = getPath();
        return path != null && Files.exists(path);
    }

    @Override
    public boolean equals(Object o) {
        // Only text and kind count; the existence flag and the comment do not, and text is
        // compared untrimmed, so " a" differs from "a".
        return o instanceof ChangeSource other && Objects.equals(text, other.text) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, type);
    }

    @Override
    public String toString() {
        // Null text shows as "".
        return text == null ? "" : text;
    }

    /** Opens a file or folder with the desktop's default application. */
    public static boolean open(File file) {
        // No desktop support (headless, for instance) gives false rather than an exception.
        if (file == null || !Desktop.isDesktopSupported()) {
            return false;
        }
        try {
            Desktop.getDesktop().open(file);
            return true;
        } catch (IOException | IllegalArgumentException | UnsupportedOperationException e) {
            Log.logger.warn("cannot open " + file + ": " + e.getMessage());
            return false;
        }
    }

    /** Opens a folder in the desktop's file manager. */
    public static boolean openFolder(Path folder) {
        return folder != null && open(folder.toFile());
    }

    /** Opens a web or file location with the desktop's browser. */
    public static boolean browse(String location) {
        // First tried as a URI; text without a scheme, such as a plain path, falls back to the
        // path's file URI.
        URI uri = new ChangeSource(location, URI.class).getUri();
        if (uri == null || uri.getScheme() == null) {
            Path path = new ChangeSource(location, Path.class).getPath();
            uri = path == null ? null : path.toUri();
        }
        if (uri == null || !Desktop.isDesktopSupported()) {
            return false;
        }
        try {
            Desktop.getDesktop().browse(uri);
            return true;
        } catch (IOException | UnsupportedOperationException e) {
            Log.logger.warn("cannot browse " + location + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Removes the empty folders below a folder (left over after a copy).
     * @param folder folder to clean up
     */
    public static void clean(Path folder) {
        // The folder itself is never deleted, only folders below it.
        if (folder == null || !Files.isDirectory(folder)) {
            return;
        }
        // Depth first: a child's own subfolders are cleaned before the child is checked, so nested
        // empty folders go in one call.
        try (DirectoryStream<Path> children = Files.newDirectoryStream(folder)) {
            for (Path child : children) {
                if (Files.isDirectory(child)) {
                    clean(child);
                    // Opened after cleaning, so emptiness reflects the deletions just made.
                    try (DirectoryStream<Path> rest = Files.newDirectoryStream(child)) {
                        if (!rest.iterator().hasNext()) {
                            Files.delete(child);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A failure here stops the remaining children of this folder; deeper calls catch their
            // own failures.
            Log.logger.warn("cannot clean " + folder + ": " + e.getMessage());
        }
    }

    /**
     * Loads a dictionary of labels from a properties resource of the class path.
     * @param resource resource name
     * @param fallbackToEmpty whether a missing resource gives an empty dictionary (else null)
     * @return the labels by key
     */
    public static Map<String, String> loadDictionary(String resource, boolean fallbackToEmpty) {
        // A leading slash makes the name absolute, resolved from the class path root rather than
        // this class's package.
        String name = resource.startsWith("/") ? resource : "/" + resource;
        try (InputStream in = ChangeSource.class.getResourceAsStream(name)) {
            if (in == null) {
                // Both fallbacks give a new, modifiable map.
                return fallbackToEmpty ? new HashMap<>() : null;
            }
            Properties properties = new Properties();
            // Read as UTF-8; Properties.load of a raw stream would take ISO-8859-1.
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            Map<String, String> result = new HashMap<>();
            properties.forEach((k, v) -> result.put(String.valueOf(k), String.valueOf(v)));
            return result;
        } catch (IOException e) {
            Log.logger.warn("cannot read " + resource + ": " + e.getMessage());
            return fallbackToEmpty ? new HashMap<>() : null;
        }
    }

    /** Sets the dictionary of localized labels. */
    public static void setDictionary(Map<String, String> labels) {
        // The map is stored as given, not copied.
        dictionary = labels == null ? Collections.emptyMap() : labels;
    }
}
