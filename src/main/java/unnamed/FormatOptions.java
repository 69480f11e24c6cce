package unnamed;

/** How a point is written as text (precision, separators) when a caller has a preference. */
public interface FormatOptions {

	/** @return the digits after the decimal point */
	int getPrecision();
}
