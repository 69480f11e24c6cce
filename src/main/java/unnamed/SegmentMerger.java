package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import geom.DoublePoint3;
import geom.FloatPoint3;

/**
 * Joins two traced routes that follow the same run: they overlap when at least the given share of the shorter
 * route's points lie within the distance tolerance of the longer route. The joined route holds the points of both,
 * ordered along the line from the longer route's first point to its last.
 */
public final class SegmentMerger {

	private SegmentMerger() {
	}

	/** The points of the joined route, or null when the routes don't overlap enough. */
	public static List<DoublePoint3> merge(RouteResult first, RouteResult second, double share, double tolerance) {
		List<FloatPoint3> a = first.getPoints(false);
		List<FloatPoint3> b = second.getPoints(false);
		// A missing or empty route gives null, the same as routes that don't overlap.
		if (a == null || b == null || a.isEmpty() || b.isEmpty())
			return null;
		// With equal sizes, the first route counts as the longer one.
		List<FloatPoint3> longer = a.size() >= b.size() ? a : b;
		List<FloatPoint3> shorter = longer == a ? b : a;
		int near = 0;
		for (FloatPoint3 p : shorter)
			if (distanceToPolyline(p, longer) <= tolerance)
				near++;
		// share is a fraction of the shorter route: with 10 points and 0.8, at least 8 must lie
		// within the tolerance.
		if (near < share * shorter.size())
			return null;
		FloatPoint3 start = longer.get(0);
		FloatPoint3 end = longer.get(longer.size() - 1);
		double dx = end.x - start.x;
		double dy = end.y - start.y;
		double dz = end.z - start.z;
		List<DoublePoint3> merged = new ArrayList<>();
		for (FloatPoint3 p : a)
			merged.add(new DoublePoint3(p));
		for (FloatPoint3 p : b)
			merged.add(new DoublePoint3(p));
		// Points are ordered by their projection onto the longer route's start-to-end direction.
		// When that route starts and ends at one place every key is 0, and the stable sort keeps
		// the first route's points ahead of the second's.
		merged.sort(Comparator.comparingDouble(p -> (p.x - start.x) * dx + (p.y - start.y) * dy + (p.z - start.z) * dz));
		return merged;
	}

	private static double distanceToPolyline(FloatPoint3 p, List<FloatPoint3> line) {
		// A longer route of one point is measured to that point, as it has no segments.
		if (line.size() == 1)
			return p.distance(line.get(0));
		double nearest = Double.POSITIVE_INFINITY;
		for (int i = 0; i + 1 < line.size(); i++) {
			FloatPoint3 s = line.get(i);
			FloatPoint3 e = line.get(i + 1);
			double dx = e.x - s.x;
			double dy = e.y - s.y;
			double dz = e.z - s.z;
			double lengthSquared = dx * dx + dy * dy + dz * dz;
			// A segment of length 0 is measured from its start.
			double t = lengthSquared == 0 ? 0 : ((p.x - s.x) * dx + (p.y - s.y) * dy + (p.z - s.z) * dz) / lengthSquared;
			// Clamped so that the nearest point stays on the segment, not on the endless line
			// through it.
			t = Math.max(0, Math.min(1, t));
			double qx = s.x + t * dx - p.x;
			double qy = s.y + t * dy - p.y;
			double qz = s.z + t * dz - p.z;
			nearest = Math.min(nearest, Math.sqrt(qx * qx + qy * qy + qz * qz));
		}
		return nearest;
	}
}
