package unnamed;

/**
 * The tab-separated table files of the report (one per element type): lines that are not rows of values (the date
 * line, the column headers) start with the prefix, so that a reader of the values can skip them.
 */
public enum TableFormat {
    /**
     * The single constant, so callers share one stateless instance.
     */
    INSTANCE;

    /** The start of a line that is not a row of values. */
    public String linePrefix() {
        // Readers skip lines that start with this, so a row of values must never begin with it.
        return "#";
    }
}
