package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The data files of a project in its folder: the primary file is the encrypted copy kept on this machine,
 * the secondary file the plain copy that is shared.
 */
public final class ContextFile {
    /** Extension of the encrypted copy. */
    public static final String PRIMARY_EXTENSION = ".dat";
    /** Extension of the plain copy. */
    public static final String SECONDARY_EXTENSION = ".xml";

    private ContextFile() {
    }

    private static Path folder(FileOwner owner) {
        Path dir = owner.getDirectory();
        // An owner without a folder falls back to the empty path, which resolves against the
        // current working directory.
        return dir != null ? dir : Paths.get("");
    }

    private static String baseName(FileOwner owner) {
        String name = owner.getName();
        // A null or empty owner name gives "project", so both files always have a base name.
        return name == null || name.isEmpty() ? "project" : name;
    }

    /** The encrypted copy of the owner's data. */
    public static File primaryFile(FileOwner owner) {
        // This never creates the folder, unlike secondaryFile with create set.
        return folder(owner).resolve(baseName(owner) + PRIMARY_EXTENSION).toFile();
    }

    /**
     * The plain copy of the owner's data.
     * @param create whether to make the folder it goes in
     */
    public static File secondaryFile(FileOwner owner, boolean create) {
        Path dir = folder(owner);
        if (create) {
            // The folder is made before the file is resolved, so a caller can write the returned
            // file at once.
            Checks.ensureDirectory(dir);
        }
        return dir.resolve(baseName(owner) + SECONDARY_EXTENSION).toFile();
    }
}
