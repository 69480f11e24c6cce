package unnamed;

import geom.FloatPoint3;

import java.util.Arrays;
import java.util.List;

/**
 * The flat outline of a four-corner panel made from three of its corners (the fourth completes the parallelogram), as
 * QuadPanel tests points and boxes against it; and a check on outlines (HeightenedPolygonShape).
 */
public class ObjectUtils extends GeoShape {

	public ObjectUtils(FloatPoint3 first, FloatPoint3 second, FloatPoint3 third) {
		// The fourth corner is first + third - second, opposite the second: (0,0,0), (1,0,0),
		// (1,1,0) gives (0,1,0).
		super(Arrays.asList(first, second, third, new FloatPoint3(first.x + third.x - second.x,
				first.y + third.y - second.y, first.z + third.z - second.z)), false);
	}

	/** Whether the outline spans more than the minimum: two of its points lie farther apart than it. */
	public static boolean hasMinimum(List<FloatPoint3> points, double minimum) {
		if (points == null) {
			return false;
		}
		// Every pair is compared; fewer than two points always gives false.
		for (int i = 0; i < points.size(); i++) {
			for (int j = i + 1; j < points.size(); j++) {
				if (points.get(i).distance(points.get(j)) > minimum) {
					return true;
				}
			}
		}
		return false;
	}
}
