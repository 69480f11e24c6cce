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

	public void setPoints(String key, List<FloatPoint3> points) {
		lines.put(key, new ArrayList<>(points));
	}

	/** @return the points of the named polyline (an empty list when there is none) */
	public List<FloatPoint3> getPoints(String key, Matrix42 frame) {
		List<FloatPoint3> points = lines.get(key);
		return points != null ? new ArrayList<>(points) : new ArrayList<>();
	}

	/** @return the unit direction of the segment from point i to point i + 1, or a zero vector */
	public FloatVector3 getDirection(String key, int segment, Object frame) {
		List<FloatPoint3> points = getPoints(key, null);
		FloatVector3 dir = new FloatVector3();
		if (segment < 0 || segment + 1 >= points.size())
			return dir;
		dir.sub(points.get(segment + 1), points.get(segment));
		if (dir.lengthSquared() > 0)
			dir.normalize();
		return dir;
	}
}
