package unnamed;

/**
 * The default texts items are loaded with. getText() is the text the value of an item's "key value" line is read
 * against: empty, so each line's own value counts (VertexMarker.loadFromLines reads no values without it).
 */
final class Defaults {

	private static final String TEXT = "";

	/**
	 * Not instantiable: only the static getter is used.
	 */
	private Defaults() {
	}

	static String getText() {
		return TEXT;
	}
}
