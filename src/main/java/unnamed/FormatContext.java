package unnamed;

/** The units a point is written in, when a caller has a preference. */
public interface FormatContext {

	/** @return the symbol of the length unit */
	String getUnitSymbol();
}
