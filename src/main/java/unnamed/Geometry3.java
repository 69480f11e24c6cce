package unnamed;

import geom.DoubleVector2;
import geom.Point2;

/** Distances and crossings of points, segments and lines, as the polygon tools use them. */
public final class Geometry3 {

	private Geometry3() {
	}

	/**
	 * Whether the ray from (x, y) along the direction crosses the edge from a along its unit direction for its length.
	 * The edge holds its start and not its end (so a ray through a shared corner counts once), both ends when
	 * closed is set; the ray starts up to tolerance before (x, y).
	 */
	public static boolean rayCrosses(double x, double y, DoubleVector2 ray, Point2 a, Point2 b, DoubleVector2 edge,
			double length, boolean closed, double tolerance) {
		// The 2D cross product of ray and edge. Near zero they are parallel, and no crossing is
		// counted even where they overlap.
		double denominator = ray.x * edge.y - ray.y * edge.x;
		if (Math.abs(denominator) < 1e-12)
			return false;
		double ax = a.x - x;
		double ay = a.y - y;
		// Solving (x, y) + t·ray = a + u·edge. t is in ray lengths, and u is a distance, since
		// edge is a unit vector.
		double t = (ax * edge.y - ay * edge.x) / denominator;
		double u = (ax * ray.y - ay * ray.x) / denominator;
		if (t < -tolerance)
			return false;
		// The half-open [0, length) puts a shared corner on one edge only.
		return u >= 0 && (closed ? u <= length : u < length);
	}

	/** Distance of (x, y) from the segment a-b. */
	public static double segmentDistance(double x, double y, double ax, double ay, double bx, double by) {
		double dx = bx - ax;
		double dy = by - ay;
		double lengthSquared = dx * dx + dy * dy;
		// A zero-length segment measures from a.
		double t = lengthSquared == 0 ? 0 : ((x - ax) * dx + (y - ay) * dy) / lengthSquared;
		// Clamped, so a point beyond an end measures to that end.
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(x - (ax + t * dx), y - (ay + t * dy));
	}

	/** Distance of the point (px, py, pz) from the line through the two points (from the first when they meet). */
	public static double distanceToLine(double px, double py, double pz, double x1, double y1, double z1, double x2,
			double y2, double z2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double dz = z2 - z1;
		double vx = px - x1;
		double vy = py - y1;
		double vz = pz - z1;
		double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (length == 0)
			return Math.sqrt(vx * vx + vy * vy + vz * vz);
		double cx = vy * dz - vz * dy;
		double cy = vz * dx - vx * dz;
		double cz = vx * dy - vy * dx;
		// |v × d| / |d| is the perpendicular distance. E.g. point (0, 1, 0) and line (0, 0, 0)-(2,
		// 0, 0): 2 / 2 = 1.
		return Math.sqrt(cx * cx + cy * cy + cz * cz) / length;
	}
}
