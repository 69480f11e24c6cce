package unnamed;

import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Point3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Points spread evenly on circles: the unit circle in the plane, or a circle in space about an axis. */
public final class CircleSampler {

	/** 360 points of the unit circle, one a degree. */
	public static final List<Point3> unitCircle = Collections.unmodifiableList(sample(360));

	private CircleSampler() {
	}

	/** {@code count} points of the unit circle, counter-clockwise from (1, 0). */
	public static List<Point3> sample(int count) {
		List<Point3> points = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// Each point advances 1/count of a turn, so the last point stops one step short of (1,
			// 0). Example: count 4 gives 0°, 90°, 180°, 270°.
			double angle = 2 * Math.PI * i / count;
			points.add(new Point3((float) Math.cos(angle), (float) Math.sin(angle)));
		}
		return points;
	}

	/**
	 * {@code count} points of the circle of the given radius about {@code center}, in the plane normal to
	 * {@code axis}.
	 */
	public static List<FloatPoint3> sample(FloatPoint3 center, FloatVector3 axis, double radius, int count) {
		FloatVector3 normal = new FloatVector3(axis);
		normal.normalize();
		// a vector not parallel to the axis gives the first direction in the plane
		FloatVector3 helper = Math.abs(normal.x) < 0.9f ? new FloatVector3(1f, 0f, 0f) : new FloatVector3(0f, 1f, 0f);
		float along = helper.dot(normal);
		// Removing the helper's part along the normal (Gram-Schmidt) leaves u in the circle's
		// plane.
		FloatVector3 u = new FloatVector3(helper.x - along * normal.x, helper.y - along * normal.y,
				helper.z - along * normal.z);
		u.normalize();
		FloatVector3 v = new FloatVector3();
		// v = normal × u makes (u, v, normal) right-handed, so the points run counter-clockwise
		// seen from the tip of the axis.
		v.cross(normal, u);
		List<FloatPoint3> points = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			double angle = 2 * Math.PI * i / count;
			double c = radius * Math.cos(angle), s = radius * Math.sin(angle);
			points.add(new FloatPoint3((float) (center.x + c * u.x + s * v.x), (float) (center.y + c * u.y + s * v.y),
					(float) (center.z + c * u.z + s * v.z)));
		}
		return points;
	}
}
