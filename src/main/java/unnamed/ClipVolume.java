package unnamed;

/** A volume that clips a point cloud: the cloud's nodes and points are kept or dropped by whether they lie in it. */
public interface ClipVolume {

	/** The solid that bounds the volume, or null. */
	VolumeShape getShape();

	/** Whether the volume meets the box, the box being given in the campaign's frame. */
	boolean intersects(BoundingBox2 box, Campaign frame);

	/** Whether the volume meets the segment from a to b (its box, in the frame the points are given in). */
	default boolean intersectsSegment(geom.DoublePoint3 a, geom.DoublePoint3 b) {
		BoundingBox2 box = new BoundingBox2();
		box.include(a);
		box.include(b);
		// Only the segment's bounding box is tested, which is coarser than the segment itself. No
		// campaign frame is passed.
		return intersects(box, null);
	}

	/** Whether the volume meets one of the segments between consecutive points (and back to the first when closed). */
	default boolean intersectsPolyline(java.util.List<geom.DoublePoint3> points, boolean closed) {
		int n = points == null ? 0 : points.size();
		// A single point is tested as a zero-length segment.
		if (n == 1)
			return intersectsSegment(points.get(0), points.get(0));
		// The closing segment from last to first is added only with three or more points, since
		// two would repeat the same segment. Null or empty lists give false.
		for (int i = 0; i + 1 < n || (closed && n > 2 && i < n); i++)
			if (intersectsSegment(points.get(i), points.get((i + 1) % n)))
				return true;
		return false;
	}
}
