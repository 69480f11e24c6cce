package unnamed;

/** The columns every row of the location table has: the name and the comment. */
public enum BaseProperty implements PropertyKey {
    /**
     * Reordering these constants changes their ordinal values.
     */
    NAME, COMMENT
}
