package geom;

import org.jogamp.vecmath.Tuple2d;

/** A 2-component vector in double or float precision. */
public interface Vector2Source {
	float getFloatX();

	float getFloatY();

	void setX(double value);

	void setY(double value);

	void setX(float value);

	void setY(float value);

	default double x() {
		// A Tuple2d reads its double field; anything else widens its float getter.
		return this instanceof Tuple2d t ? t.x : getFloatX();
	}

	default double y() {
		return this instanceof Tuple2d t ? t.y : getFloatY();
	}

	default double magnitudeSquared() {
		return x() * x() + y() * y();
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

	default void scale(double factor) {
		setX(x() * factor);
		setY(y() * factor);
	}

	/** Scales this vector to unit length (a zero vector stays zero). */
	default void normalizeSelf() {
		double m = magnitude();
		// A zero vector is left as it is, not divided by zero; (3, 4) becomes (0.6, 0.8).
		if (m > 0)
			scale(1.0 / m);
	}

	default void floatNormalizeSelf() {
		// This runs the double path; there is no separate float computation.
		normalizeSelf();
	}

	/** Sets this vector to the unit vector along other. */
	default void normalize(Vector2Source other) {
		// This copies first and then normalizes this vector, so other itself changes only when it
		// is this vector.
		setX(other.x());
		setY(other.y());
		normalizeSelf();
	}

	default void floatNormalize(Vector2Source other) {
		normalize(other);
	}
}
