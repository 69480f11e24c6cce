package unnamed;

/** How well a track position is located. */
public enum LocQuality {
	/**
	 * Declared from none to high, so the ordinal grows with quality.
	 */
	LOC_QUALITY_NONE, LOC_QUALITY_LOW, LOC_QUALITY_HIGH
}
