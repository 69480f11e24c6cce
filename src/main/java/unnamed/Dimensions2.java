package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix42;

/**
 * The polylines of a measurement, each under a name: their points, and the direction of each
 * segment (the axis constraints draw their end markers from them).
 */
public class Dimensions2 {

	private final Map<String, List<FloatPoint3>> lines = new HashMap<>();

	/**
	 * The moves that put vertex index of a polygon at the point: index -> the new vertex, which stays in the plane
	 * through the old one with the normal when one is given (a single-sided polygon keeps its vertices there; the frame
	 * is unused). @return the moves, null when the polygon's vertices may not be moved (it is not built)
	 */
	public static Settings3 pickPoint(List<FloatPoint3> points, int index, geom.DoublePoint3 point, boolean singleSided,
			boolean editable, FloatVector3 normal, Object frame) {
		// Any invalid argument, not only a polygon that isn't editable, gives null.
		if (!editable || points == null || index < 0 || index >= points.size() || point == null)
			return null;
		FloatPoint3 moved = new FloatPoint3(point);
		// A zero normal can't be normalized, so the point is then taken as given.
		if (singleSided && normal != null && normal.lengthSquared() > 0) {
			FloatVector3 n = new FloatVector3(normal);
			n.normalize();
			FloatPoint3 old = points.get(index);
			// off is the distance of the new point from the old vertex's plane; old (0,0,0),
			// normal (0,0,2) and point (1,1,3) give off 3 and the move (1,1,0).
			float off = (moved.x - old.x) * n.x + (moved.y - old.y) * n.y + (moved.z - old.z) * n.z;
			moved.set(moved.x - off * n.x, moved.y - off * n.y, moved.z - off * n.z);
		}
		Settings3 moves = new Settings3();
		moves.put(index, moved);
		return moves;
	}

	public void setPoints(String key, List<FloatPoint3> points) {
		// Copied, so later changes to the caller's list don't reach the stored line.
		lines.put(key, new ArrayList<>(points));
	}

	/** @return the points of the named polyline (an empty list when there is none) */
	public List<FloatPoint3> getPoints(String key, Matrix42 frame) {
		List<FloatPoint3> points = lines.get(key);
		// A copy, so callers can't change the stored line.
		return points != null ? new ArrayList<>(points) : new ArrayList<>();
	}

	/** @return the unit direction of the segment from point i to point i + 1, or a zero vector */
	public FloatVector3 getDirection(String key, int segment, Object frame) {
		List<FloatPoint3> points = getPoints(key, null);
		FloatVector3 dir = new FloatVector3();
		// A segment out of range, including one starting at the last point, gives the zero vector.
		if (segment < 0 || segment + 1 >= points.size())
			return dir;
		dir.sub(points.get(segment + 1), points.get(segment));
		// Two equal points give a zero vector, not one made of NaN.
		if (dir.lengthSquared() > 0)
			dir.normalize();
		return dir;
	}
}
