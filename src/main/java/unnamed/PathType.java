package unnamed;

/**
 * What a path of a path chooser panel is relative to: the application folder, the project folder, or nothing.
 */
public enum PathType {
    /**
     * Declaration order sets the ordinals, so reordering changes any ordinal that is stored.
     */
    APPLICATION,
    PROJECT,
    CUSTOM
}
