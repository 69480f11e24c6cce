package unnamed;

/**
 * How a property may be used in an editor: shown and editable, shown but locked, greyed out or not shown.
 */
public enum EditMode {
    ENABLED,
    READ_ONLY,
    DISABLED,
    HIDDEN,
    /**
     * Counts as visible but not editable, like READ_ONLY and DISABLED.
     */
    UNKNOWN;

    /** @return whether a control in this mode is shown at all */
    public boolean isVisible() {
        return this != HIDDEN;
    }

    /** @return whether a control in this mode accepts input */
    public boolean isEditable() {
        return this == ENABLED;
    }
}
