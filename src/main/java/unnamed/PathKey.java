package unnamed;

/**
 * Placeholders that stand for a folder in stored paths, resolved when the path is read back.
 */
public enum PathKey {
    /** The project's own folder. */
    PROJECT_PATH("${project}"),
    /** The program's folder. */
    APPLICATION_PATH("${application}");

    /**
     * The literal text written into paths; changing it stops saved paths from resolving.
     */
    private final String key;

    PathKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
