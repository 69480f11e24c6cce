package unnamed;

/** The columns of a scan's row in the location table (ScanItem.valueFor): what the scan is, where its file and position are. */
public enum CandidateColumn implements PropertyKey {
    TYPE, PATH, FILENAME, EXTENSION, LEVEL, X, Y, Z, NORTH_ANGLE, LINKED_LOCATOR, COLOR, HANDPICKED, PIXEL_X, PIXEL_Y
}
