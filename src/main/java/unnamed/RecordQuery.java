package unnamed;

/** Asks a surface for the records inside a region, at most maxCount of them (0: no limit). */
public record RecordQuery(BoundingBox2 bounds, int maxCount) {
	public boolean isLimited() {
		// A negative maxCount also counts as no limit.
		return maxCount > 0;
	}
}
