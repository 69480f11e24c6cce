package unnamed;

/**
 * How the optional fields of a binary link header are read, by the value stored in the header.
 */
public enum ParseMode {
    /**
     * The numbers are the values stored in headers; changing one misreads stored headers.
     */
    IGNORE(0),
    LOCAL(1),
    NETWORK(2);

    private final int value;

    ParseMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The mode stored as this value; an unknown value is ignored. */
    public static ParseMode fromValue(int value) {
        for (ParseMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        // An unknown value, for example 7, reads as IGNORE instead of failing.
        return IGNORE;
    }
}
