package unnamed;

/** Which value of a measurement is asked for: the one shown or the one stored (null asks for the default). */
public enum ValueScope {
    /**
     * The value as shown to the user, as against the stored one.
     */
    DISPLAYED,
    STORED
}
