package unnamed;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.FloatVector2;
import geom.Point3;

import java.util.Collections;
import java.util.List;

/** Circle helpers: points of the unit circle, the circle through three points, the distance to a circle. */
public final class CircleUtil {

	/** The unit circle in 24 points, the profile of round shapes. */
	public static final List<Point3> UNIT_CIRCLE_24 = Collections.unmodifiableList(sampleCircle(24));

	/**
	 * The same 24 angles as UNIT_CIRCLE_24, as float vectors.
	 */
	public static final FloatVector2[] UNIT_CIRCLE_24_FLOAT = sampleFloatCircle(24);

	private CircleUtil() {
	}

	/** {@code count} points of the unit circle, counter-clockwise from (1, 0). */
	public static List<Point3> sampleCircle(int count) {
		return CircleSampler.sample(count);
	}

	public static FloatVector2[] sampleFloatCircle(int count) {
		FloatVector2[] points = new FloatVector2[count];
		for (int i = 0; i < count; i++) {
			// Same angles as sampleCircle, so index i means the same point in both.
			double angle = 2 * Math.PI * i / count;
			points[i] = new FloatVector2((float) Math.cos(angle), (float) Math.sin(angle));
		}
		return points;
	}

	/** The centre of the circle through three points (in their plane); null when they lie on a line. */
	public static DoublePoint3 circumcenter(ClickEvent a, ClickEvent b, ClickEvent c) {
		double abx = b.x() - a.x(), aby = b.y() - a.y(), abz = b.z() - a.z();
		double acx = c.x() - a.x(), acy = c.y() - a.y(), acz = c.z() - a.z();
		// n = ab x ac
		double nx = aby * acz - abz * acy, ny = abz * acx - abx * acz, nz = abx * acy - aby * acx;
		double n2 = nx * nx + ny * ny + nz * nz;
		// A value of |ab × ac|^2 below 1e-24 means the points lie (nearly) on a line or coincide,
		// and no centre exists.
		if (n2 < 1e-24)
			return null;
		double ab2 = abx * abx + aby * aby + abz * abz, ac2 = acx * acx + acy * acy + acz * acz;
		// centre = a + (|ab|^2 (ac x n) + |ac|^2 (n x ab)) / (2 |n|^2)
		double ux = acy * nz - acz * ny, uy = acz * nx - acx * nz, uz = acx * ny - acy * nx;
		double vx = ny * abz - nz * aby, vy = nz * abx - nx * abz, vz = nx * aby - ny * abx;
		// Example: a (0,0,0), b (2,0,0), c (0,2,0) give n (0,0,4) and n2 16. Then u (8,0,0), v
		// (0,8,0), and the centre is (1,1,0).
		return new DoublePoint3(a.x() + (ab2 * ux + ac2 * vx) / (2 * n2), a.y() + (ab2 * uy + ac2 * vy) / (2 * n2),
				a.z() + (ab2 * uz + ac2 * vz) / (2 * n2));
	}

	/** The signed distance of (x, y) to the circle about (centerX, centerY): negative inside. */
	public static double distanceToCircle(double x, double y, double centerX, double centerY, double radius) {
		return Math.hypot(x - centerX, y - centerY) - radius;
	}
}
