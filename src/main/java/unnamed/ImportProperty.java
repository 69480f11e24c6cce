package unnamed;

/**
 * Properties of a point-cloud import whose changes are announced to listeners, and its actions shown as properties
 * (extract, import, clear, hide the source points).
 */
public enum ImportProperty {
	/**
	 * The first four are values of the import; the last three are its actions, shown as
	 * properties.
	 */
	NUM_POINTS, IMPORTED_FILE, PREFER_IMPORTED, HIDE_SOURCE_POINTS, EXTRACT, IMPORT, CLEAR
}
