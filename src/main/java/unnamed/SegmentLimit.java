package unnamed;

/** The limit of line segments one search finds in an image: the line finder reports here when it reaches it. */
public final class SegmentLimit {

	private SegmentLimit() {
	}

	/** Tells that a search found as many segments as it may: the search goes on. */
	public static void reached() {
		// Only logs a warning; nothing here stops or changes the search.
		Log.logger.warn("line search found as many segments as it usually keeps; it goes on with the remaining pixels");
	}
}
