package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The project the start opens: a {@link Project} with what the start checks and records about it
 * (its access entry, descriptor path, backup name, protection and last access).
 */
public class Project3 extends Project {
    /** The descriptor setting that names how changed files are validated ({@link ValidationMode}). */
    public static final String VALIDATION_SETTING = "validationMode";

    public Project3(Path path) {
        super(path);
    }

    public Project3(String type, Path path) {
        super(type, path);
    }

    /**
     * The access entry of the project, with its data and index files as its documents and its validation mode;
     * none when the project has no descriptor to take the owner from.
     */
    public ConfigEntry getEntry() {
        // There is no entry only when there is neither a descriptor nor a file.
        if (ensureDescriptor() == null && !hasFile()) {
            return null;
        }
        List<Object> documents = new ArrayList<>();
        // Missing data or index files are left out, so the list may be empty.
        if (getDataFile() != null) {
            documents.add(getDataFile());
        }
        if (getIndexFile() != null) {
            documents.add(getIndexFile());
        }
        ConfigEntry entry = new ConfigEntry(getOwner(), documents);
        entry.setValue(getSettings().get(VALIDATION_SETTING));
        return entry;
    }

    /** Where the project's descriptor file stands. */
    public Path getDescriptorPath() {
        File file = getFile();
        // A project without a file uses its temporary path.
        return file != null ? file.toPath() : getTempPath();
    }

    /** The base name of the project file, which names its backup archive. */
    public String getArchiveName() {
        Path path = getDescriptorPath();
        // The file name with its extension stripped by Checks.stripExtension. Empty when there is
        // no path or name.
        return path == null || path.getFileName() == null ? "" : Checks.stripExtension(path.getFileName().toString());
    }

    /** The last access as text, as the context records it. */
    public String getLastAccessValue() {
        Date last = getLastAccess();
        // Milliseconds since the epoch as a decimal string, or empty when there is no last access.
        return last == null ? "" : Long.toString(last.getTime());
    }

    /** A project stored encrypted on this machine can only be read with a licence that allows it. */
    /** Checks that the project can be used (it is loaded or kept on this machine); throws when it cannot. */
    public void validate() {
        if (!isUsable()) {
            // The message carries the project's path.
            throw new IllegalStateException(String.valueOf(getPath()));
        }
    }

    public boolean isProtected() {
        // Protection here means only that the project is local.
        return isLocal();
    }
}
