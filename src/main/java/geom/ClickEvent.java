package geom;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

/**
 * A 3-component value (a point or a direction) as the property editors and the geometry types hand it
 * around, in double or float precision. The components are read through the float getters every
 * implementation has; a double tuple keeps its full precision.
 */
public interface ClickEvent {
	/**
	 * Every implementation supplies these float getters; the double defaults fall back to them for
	 * any type that is not a Tuple3d.
	 */
	float getFloatX();

	float getFloatY();

	float getFloatZ();

	default double x() {
		// A Tuple3d reads its double field directly, so no precision is lost through the float
		// getter.
		return this instanceof Tuple3d t ? t.x : getFloatX();
	}

	default double y() {
		return this instanceof Tuple3d t ? t.y : getFloatY();
	}

	default double z() {
		return this instanceof Tuple3d t ? t.z : getFloatZ();
	}

	default Point3d toPoint3d() {
		return new Point3d(x(), y(), z());
	}

	default Vector3d toVector3d() {
		return new Vector3d(x(), y(), z());
	}

	default Point3f toPoint3f() {
		// A float tuple is copied as it is; anything else is narrowed from double and may round.
		return this instanceof Tuple3f t ? new Point3f(t) : new Point3f((float) x(), (float) y(), (float) z());
	}

	default Vector3f toVector3f() {
		return this instanceof Tuple3f t ? new Vector3f(t) : new Vector3f((float) x(), (float) y(), (float) z());
	}

	/** The value as a new point (a copy, in double precision). */
	default DoublePoint3 getPoint() {
		return new DoublePoint3(x(), y(), z());
	}

	/** The value as a new direction (a copy, in double precision). */
	default DoubleVector3 getLine() {
		return new DoubleVector3(x(), y(), z());
	}

	/** A double-precision copy of the value. */
	default Point3d copy() {
		// The copy is always in double precision, even for a float tuple.
		return toPoint3d();
	}
}
