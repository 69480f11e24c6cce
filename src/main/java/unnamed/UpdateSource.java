package unnamed;

/**
 * Which control a change of a settings panel came from, so that the others are brought in line without echoing
 * the change back.
 */
public enum UpdateSource {
    /**
     * The constant names are used as they stand; renaming one changes what name() and valueOf
     * give.
     */
    GUIUpdate,
    SpinnerUpdate,
    ComboUpdate
}
