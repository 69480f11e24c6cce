package unnamed;

/**
 * A phase of a view's frame that renderers and render listeners ({@link SelectionHandler}) are
 * told of. The shared tag names the element the last frame was rendered for.
 */
public enum Event2 {
	PRE_RENDER, POST_RENDER;

	/**
	 * Never null: setTag stores empty text for null.
	 */
	private static volatile String tag = "";

	public static String getTag() { return tag; }

	public static void setTag(String value) { tag = value == null ? "" : value; }
}
