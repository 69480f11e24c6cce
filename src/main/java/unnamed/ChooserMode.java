package unnamed;

/**
 * What a file dialog lets the user choose: one existing file, several, or a file to save to.
 */
public enum ChooserMode {
    OPEN_ONE,
    OPEN_MULTIPLE,
    SAVE_ONE;

    /**
     * Only SAVE_ONE is a save mode. OPEN_MULTIPLE is the only mode that allows several files.
     */
    public boolean isSave() {
        return this == SAVE_ONE;
    }

    public boolean isMultiple() {
        return this == OPEN_MULTIPLE;
    }
}
