package unnamed;

/** What to do with a file that already exists where another is copied to. */
public enum OverwriteChoice {
	/** No choice made yet. */
	NOTHING,
	SKIP,
	REPLACE,
	SKIPALL,
	REPLACEALL,
	CANCEL
}
