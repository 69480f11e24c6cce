package unnamed;

import geom.Coordinate;
import geom.DoublePoint3;

/** Distances of points from lines and cylinders given by two axis points. */
public final class LineDistance {

	private LineDistance() {
	}

	/**
	 * Signed distance of the point from the surface of the cylinder of the given radius around the line through
	 * start and end: negative inside. Where the two axis points meet, the distance is from that point.
	 */
	public static double signedDistance(Coordinate point, DoublePoint3 start, DoublePoint3 end, double radius) {
		double dx = end.x - start.x;
		double dy = end.y - start.y;
		double dz = end.z - start.z;
		double vx = point.x() - start.x;
		double vy = point.y() - start.y;
		double vz = point.z() - start.z;
		double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
		double distance;
		// Coinciding axis points give no direction, so the distance is taken from start.
		if (length == 0) {
			distance = Math.sqrt(vx * vx + vy * vy + vz * vz);
		} else {
			double cx = vy * dz - vz * dy;
			double cy = vz * dx - vx * dz;
			double cz = vx * dy - vy * dx;
			// The length of the cross product over the axis length is the distance from the
			// unbounded line. For example, the axis (0,0,0) to (2,0,0) and the point (1,3,0) give
			// 6 / 2 = 3.
			distance = Math.sqrt(cx * cx + cy * cy + cz * cz) / length;
		}
		// The cylinder has no ends: with radius 1 the example point is 2 outside, and points
		// beyond the axis points are measured the same way.
		return distance - radius;
	}
}
