package unnamed;

import java.io.File;

/**
 * The configuration a project is opened with instead of a licence bundle: its index file, whether it may be
 * changed, and its label, version and owner.
 */
public class ProjectConfig {
    /**
     * All fields are final, so a configuration never changes after it is made.
     */
    private final File indexFile;
    private final boolean readOnly;
    private final String label;
    private final String version;
    private final String owner;

    /**
     * Values are kept as given, with none checked or defaulted, so any getter may return null.
     */
    public ProjectConfig(File indexFile, boolean readOnly, String label, String version, String owner) {
        this.indexFile = indexFile;
        this.readOnly = readOnly;
        this.label = label;
        this.version = version;
        this.owner = owner;
    }

    public File getIndexFile() {
        return indexFile;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getLabel() {
        return label;
    }

    public String getVersion() {
        return version;
    }

    public String getOwner() {
        return owner;
    }
}
