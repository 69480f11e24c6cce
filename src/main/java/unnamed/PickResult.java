package unnamed;


/** The point a pick ray hit on a cached shape, with how far off the ray it lies. */
public class PickResult {

	/** the hit point */
	public final CloudPoint point;
	/** the shape that holds it */
	public final CachedShape leaf;
	/** the distance of the point from the ray (relative to the distance along it when scaled) */
	public final double offset;

	/**
	 * Offset is a distance, so a smaller offset means the point lies nearer the ray; results
	 * compare by it.
	 */
	public PickResult(CloudPoint point, CachedShape leaf, double offset) {
		this.point = point;
		this.leaf = leaf;
		this.offset = offset;
	}

	/** @return the hit point (in the shape's coordinates) */
	public CloudPoint getPoint() {
		return point;
	}
}
