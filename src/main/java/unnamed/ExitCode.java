package unnamed;

/**
 * How a run of the program ended; the launcher exits the process with the ordinal of any code but SUCCESS.
 */
public enum ExitCode {
    /**
     * The launcher exits with these ordinals, so never reorder the constants or insert one before
     * the last.
     */
    SUCCESS,
    FAILED,
    USER_ABORT,
    LICENCE_REJECTED,
    NOTALLOAWED_BYADMIN,
    NO_PROJECT,
    PROJECT_SECURITY,
    DUPLICATE_PROJECT
}
