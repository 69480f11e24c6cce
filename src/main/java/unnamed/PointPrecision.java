package unnamed;

/**
 * How the coordinates of a set of points can be kept ({@link BoundingBox2#getPrecision()}): not at all (no points),
 * as shorts in millimetres, as floats, or only as doubles.
 */
public enum PointPrecision {
	/**
	 * Listed from no points up to doubles, the widest type.
	 */
	NONE, RANGE_SHORT, RANGE_FLOAT, RANGE_DOUBLE
}
