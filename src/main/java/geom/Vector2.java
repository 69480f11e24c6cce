package geom;

/**
 * A 3-component direction, held in doubles (DoubleVector3) or floats (FloatVector3). It reads its
 * components through the float getters and {@link ClickEvent#x()}: a float vector inherits a final
 * float getX() from vecmath, so no double getX() can be declared here.
 */
public interface Vector2 extends VectorLike {
	void setX(double value);

	void setY(double value);

	void setZ(double value);

	void setX(float value);

	void setY(float value);

	void setZ(float value);

	boolean epsilonEquals(ClickEvent other);

	/** Scales the vector to unit length. */
	void normalize();

	default double magnitudeSquared() {
		// Read through x(), y() and z(), so a double vector keeps full precision; (3, 4, 0) gives
		// 25.
		return x() * x() + y() * y() + z() * z();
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
	default void normalize(Vector2 other) {
		double m = other.magnitude();
		// A zero vector gets a scale of 0 instead of a division by zero, so it stays zero rather
		// than NaN.
		double s = m > 0 ? 1.0 / m : 0.0;
		// All three values are computed before any setter runs, so other may be this vector
		// itself.
		double x = other.x() * s, y = other.y() * s, z = other.z() * s;
		setX(x);
		setY(y);
		setZ(z);
	}

	default void floatNormalize(Vector2 other) {
		// This runs the double normalize; there is no separate float path.
		normalize(other);
	}
}
