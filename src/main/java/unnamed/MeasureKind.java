package unnamed;

/** The kind of a measured value. */
public enum MeasureKind {
	/**
	 * Measurement.kindOf and has match enum constants by these names, so renaming one changes
	 * which units count as that kind.
	 */
	SCALAR, LENGTH, SURFACE, VOLUME, ANGLE, TIME, DIAMETER
}
