package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * Base of the level-of-detail filters that follow a view: it holds the view position, the frame of the cloud and
 * the smallest projected span a kept tile must reach. A tile passes when it has valid bounds and the view sees it
 * ({@link #isVisibleTo}); its sample carries the weight the filter gives it ({@link #applyAsDouble}).
 */
public abstract class AbstractCullNode implements Filter3 {

	/** Share by which every filter widens the tiles' bounds (see {@link Filter3#getInflate()}). */
	static volatile double inflate = 0;

	protected final DoublePoint3 viewPosition;
	protected final double threshold;
	/** Whether tiles deeper than their cloud's deepest level are dropped. */
	protected boolean useDepthLimit = false;
	private final Options2 options;
	private boolean flipped;

	protected AbstractCullNode(DoublePoint3 viewPosition, Options2 options, double threshold) {
		this.viewPosition = new DoublePoint3(viewPosition);
		this.options = options;
		this.threshold = threshold;
	}

	public Options2 getOptions() {
		return options;
	}

	public boolean isFlipped() {
		return flipped;
	}

	/** Turns the filter to look the other way along its axis. */
	public synchronized void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	/** @return whether the view sees the tile */
	protected abstract boolean isVisibleTo(OctreeNode node);

	@Override
	public boolean test(OctreeNode node) {
		return node != null && BoundingBox2.isValid(node.getBounds());
	}

	@Override
	public Sample filterRecord(OctreeNode node) {
		// Only a CachedShape with valid bounds can carry a sample; any other node gives null.
		if (!(node instanceof CachedShape shape) || !test(node)) {
			return null;
		}
		double weight = applyAsDouble(node);
		// A zero or negative weight drops the tile.
		return weight > 0 ? new Sample(shape, weight) : null;
	}

	/**
	 * @return how the tile's bounds, widened by the inflation, lie seen from the position along the axis; its span
	 *         is the angle the tile covers
	 */
	protected static ProjectedExtent computeExtent(DoublePoint3 position, OctreeNode node, DoubleVector3 axis) {
		BoundingBox2 bounds = node.getBounds();
		// Span is the diameter widened by the shared inflation: radius 5 with inflate 0.1 gives 2
		// * 5 * 1.1 = 11.
		return new ProjectedExtent(position, axis, bounds, 2 * bounds.getRadius() * (1 + inflate));
	}

	@Override
	public boolean equals(Object o) {
		// The classes must match exactly, so filters of different subclasses are never equal, even
		// with the same fields.
		if (!(o instanceof AbstractCullNode other) || o.getClass() != getClass()) {
			return false;
		}
		return threshold == other.threshold && flipped == other.flipped && viewPosition.equals(other.viewPosition)
				&& java.util.Objects.equals(options, other.options);
	}

	@Override
	public int hashCode() {
		// options is left out of the hash; equal filters still hash alike, since every field
		// hashed here is one that equals compares.
		return java.util.Objects.hash(viewPosition, threshold, flipped);
	}
}
