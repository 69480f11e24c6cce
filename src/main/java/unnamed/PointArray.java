package unnamed;

import java.util.stream.Stream;

/**
 * The Java3D point geometry of an octree node, built from the node's points (the point-array builder, taking the
 * node's point stream): at most maxPoints of the node's points.
 */
public class PointArray extends PointArrayBuilder {

	/**
	 * maxPoints must not be negative, or Stream.limit throws. Points past the cap are never read
	 * from the stream.
	 */
	public PointArray(Stream<? extends PointState> points, int capacity, float[] extraData, boolean hasColor,
			boolean hasIntensity, int maxPoints) {
		// the builder's last argument is the fewest points it draws: any point does; the budget caps the stream
		super(points.limit(maxPoints).map(p -> (PointState) p), capacity, extraData, hasColor, hasIntensity, 0);
	}

	/** Whether the point geometry was built. */
	public boolean isValid() {
		// False when the builder made no geometry from the points it was given.
		return hasGeometry();
	}
}
