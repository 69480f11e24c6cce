/*
 * A four-component vector read through float getters and written through double or float setters;
 * the default methods gather the components, sum their squares for the magnitude and write the
 * scaled values back through the double setters, so the float variants take the same double path.
 */
package geom;

import org.jogamp.vecmath.Tuple4d;

/** A 4-component vector in double or float precision. */
public interface Vector4Source {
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

	boolean epsilonEquals(ClickEvent other);

	default double[] components() {
		// A Tuple4d is read from its double fields, so no precision is lost through the float
		// getters.
		if (this instanceof Tuple4d t)
			return new double[] { t.x, t.y, t.z, t.w };
		return new double[] { getFloatX(), getFloatY(), getFloatZ(), getFloatW() };
	}

	default double magnitudeSquared() {
		double s = 0;
		for (double c : components())
			s += c * c;
		return s;
	}

	default double magnitude() {
		return Math.sqrt(magnitudeSquared());
	}

	default float floatMagnitudeSquared() {
		return (float) magnitudeSquared();
	}

	default float floatMagnitude() {
		return (float) magnitude();
	}

	/** Sets this vector to the unit vector along other (a zero vector stays zero). */
	default void normalize(Vector4Source other) {
		double[] c = other.components();
		double m = other.magnitude();
		// A zero magnitude skips the division, so a zero vector is written back as zeros rather
		// than NaN.
		if (m > 0)
			for (int i = 0; i < 4; i++)
				c[i] /= m;
		setX(c[0]);
		setY(c[1]);
		setZ(c[2]);
		setW(c[3]);
	}

	default void normalizeSelf() {
		normalize(this);
	}

	default void floatNormalizeSelf() {
		normalizeSelf();
	}

	default void floatNormalize(Vector4Source other) {
		normalize(other);
	}
}
