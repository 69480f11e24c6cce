package unnamed;

import geom.ClickEvent;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;

/** Small vector helpers of the shape generators and tools: cross products, differences, plane intersection. */
public final class VectorMath {

	private VectorMath() {
	}

	public static DoubleVector3 zero() {
		// A new vector on each call, so callers may change it.
		return new DoubleVector3(0, 0, 0);
	}

	public static FloatVector3 zAxis() {
		return new FloatVector3(0f, 0f, 1f);
	}

	public static DoubleVector3 cross(DoubleVector3 a, DoubleVector3 b) {
		DoubleVector3 result = new DoubleVector3();
		result.cross(a, b);
		return result;
	}

	public static FloatVector3 cross(FloatVector3 a, FloatVector3 b) {
		FloatVector3 result = new FloatVector3();
		result.cross(a, b);
		return result;
	}

	/** The vector from {@code from} to {@code to}. */
	public static FloatVector3 vectorBetween(FloatPoint3 from, FloatPoint3 to) {
		return new FloatVector3(to.x - from.x, to.y - from.y, to.z - from.z);
	}

	/** a - b. */
	public static DoubleVector3 difference(Coordinate a, Coordinate b) {
		return new DoubleVector3(a.x() - b.x(), a.y() - b.y(), a.z() - b.z());
	}

	public static double distance(Coordinate a, Coordinate b) {
		double dx = a.x() - b.x(), dy = a.y() - b.y(), dz = a.z() - b.z();
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public static DoublePoint3 midpoint(DoublePoint3 a, DoublePoint3 b) {
		// Each coordinate is the mean of the two points' coordinates.
		return new DoublePoint3((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
	}

	/**
	 * The point where the line through {@code linePoint} along {@code lineDirection} meets the plane through
	 * {@code planePoint} with normal {@code planeNormal}; null when the line runs parallel to the plane.
	 */
	public static DoublePoint3 intersect(DoublePoint3 planePoint, DoubleVector3 planeNormal, DoublePoint3 linePoint,
			DoubleVector3 lineDirection) {
		double denominator = planeNormal.x * lineDirection.x + planeNormal.y * lineDirection.y
				+ planeNormal.z * lineDirection.z;
		// The bound is absolute, not scaled by the vectors' lengths. For example, a normal and a
		// direction each of length 1e-7 give at most 1e-14 and count as parallel.
		if (Math.abs(denominator) < 1e-12)
			return null;
		// t = n·(P − L) / n·d. Example: for the plane z = 0 with normal (0,0,1) and a line from
		// (0,0,5) along (0,0,-1), t = −5 / −1 = 5, which gives (0,0,0).
		double t = (planeNormal.x * (planePoint.x - linePoint.x) + planeNormal.y * (planePoint.y - linePoint.y)
				+ planeNormal.z * (planePoint.z - linePoint.z)) / denominator;
		return new DoublePoint3(linePoint.x + t * lineDirection.x, linePoint.y + t * lineDirection.y,
				linePoint.z + t * lineDirection.z);
	}

	/**
	 * True when the two vectors point the same way (within a small angle); with {@code orReverse} also when they
	 * point opposite ways.
	 */
	public static boolean isSameDirection(ClickEvent a, ClickEvent b, boolean orReverse) {
		double la = Math.sqrt(a.x() * a.x() + a.y() * a.y() + a.z() * a.z());
		double lb = Math.sqrt(b.x() * b.x() + b.y() * b.y() + b.z() * b.z());
		// A zero vector has no direction, so it matches only another zero vector.
		if (la == 0 || lb == 0)
			return la == lb;
		double cos = (a.x() * b.x() + a.y() * b.y() + a.z() * b.z()) / (la * lb);
		// 1e-6 on the cosine is about 0.08 degrees.
		return cos > 1 - 1e-6 || (orReverse && cos < -1 + 1e-6);
	}

	/** The vector with each component rounded to {@code digits} fraction digits. */
	public static FloatVector3 round(float x, float y, float z, int digits) {
		// Example with digits 2: 1.234 × 100 = 123.4, which rounds to 123 and gives 1.23. The
		// result is cast back to float, so it is the nearest float, not an exact decimal.
		double scale = Math.pow(10, digits);
		return new FloatVector3((float) (Math.round(x * scale) / scale), (float) (Math.round(y * scale) / scale),
				(float) (Math.round(z * scale) / scale));
	}
}
