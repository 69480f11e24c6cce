package unnamed;

import java.util.stream.Stream;

/**
 * The Java3D point geometry of an octree node, built from the node's points (the point-array builder, taking the
 * node's point stream).
 */
public class PointArray extends PointArrayBuilder {

	public PointArray(Stream<? extends PointState> points, int capacity, float[] extraData, boolean hasColor,
			boolean hasIntensity, int maxPoints) {
		super(points.map(p -> (PointState) p), capacity, extraData, hasColor, hasIntensity, maxPoints);
	}

	/** Whether the point geometry was built. */
	public boolean isValid() {
		return hasGeometry();
	}
}
