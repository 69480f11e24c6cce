package unnamed;

/**
 * The kinds of default folder a project can be given when it is saved somewhere else than its registered folder.
 */
public enum FolderKind {
    /** The user's own survey data folder. */
    MY_SURVEY
}
