package unnamed;

/** State of a shared file against its subscribed copy. */
public enum ChangeType3 { UNDEFINED, NEW, UP_TO_DATE, OUTDATED, DELETED, ERROR;

    /** The state's place in the list of states (counters by state use it). */
    public int getIndex() {
        // Follows declaration order, so inserting or reordering constants shifts every index;
        // UNDEFINED is 0.
        return ordinal();
    }
}
