/*
 * A homogeneous point in double or float precision, read through float getters and written through
 * paired double and float setters; its conversions to vecmath points are built on these.
 */
package geom;

import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Point4f;
import org.jogamp.vecmath.Tuple4d;

/** A homogeneous (4-component) point, in double or float precision. */
public interface Point4Source {
	float getFloatX();

	float getFloatY();

	float getFloatZ();

	float getFloatW();

	void setX(double value);

	void setY(double value);

	void setZ(double value);

	void setW(double value);

	void setX(float value);

	void setY(float value);

	void setZ(float value);

	void setW(float value);

	float distanceTo(Point4Source other);

	float distanceL1To(Point4Source other);

	float distanceLinfTo(Point4Source other);

	float distanceSquaredTo(Point4Source other);

	void projectFrom(Point4Source other);

	boolean epsilonEquals(ClickEvent other);

	default Point4d toPoint4d() {
		// A double tuple is copied whole so its components keep full precision; any other
		// implementation is rebuilt from the float getters.
		if (this instanceof Tuple4d t)
			return new Point4d(t);
		return new Point4d(getFloatX(), getFloatY(), getFloatZ(), getFloatW());
	}

	default Point4f toPoint4f() {
		return new Point4f(getFloatX(), getFloatY(), getFloatZ(), getFloatW());
	}
}
