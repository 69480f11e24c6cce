package unnamed;

/**
 * A kind of file the program reads or writes, with the extensions it has. A kind can be unavailable
 * (not licensed), which lists show greyed out.
 */
public class FileTypeSource {
    /** Files of any extension. */
    public static final FileTypeSource DEFAULT = new FileTypeSource("*", true, new FileExtension("*"));
    /** The backup copy the source refresh keeps of a document. */
    public static final FileTypeSource at = new FileTypeSource("at", true, new FileExtension("at"));

    private final String name;
    private final boolean available;
    private final AppInfo[] types;

    public FileTypeSource(String name, boolean available, AppInfo... types) {
        this.name = name;
        this.available = available;
        // The array is copied on the way in and on the way out, so no caller can change the
        // extensions a kind has.
        this.types = types.clone();
    }

    public AppInfo[] getTypes() {
        return types.clone();
    }

    public boolean isAvailable() {
        return available;
    }

    /** The first extension of the kind, with its dot. */
    public String getExtension() {
        // A kind with no extensions gives an empty text, not a lone dot.
        if (types.length == 0) {
            return "";
        }
        // An entry that is not a FileExtension is shown through its toString, with a dot put
        // before it.
        return types[0] instanceof FileExtension ext ? ext.getDotted() : "." + types[0];
    }

    @Override
    public String toString() {
        return name;
    }
}
