package unnamed;

/** The kind of a measured value. */
public enum MeasureKind {
	SCALAR
}
