package unnamed;

/** Properties of a point-cloud import whose changes are announced to listeners. */
public enum ImportProperty {
	NUM_POINTS, IMPORTED_FILE, PREFER_IMPORTED
}
