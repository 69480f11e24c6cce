package unnamed;

/** The location columns of a scan's row in the location table: its locator id and its status. */
public enum LocationProperty implements PropertyKey {
    /**
     * Keys for the two location columns of the table.
     */
    LOC_ID, LOC_STATUS
}
