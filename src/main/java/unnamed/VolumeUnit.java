package unnamed;

/** Units of volume: cubic metres, or the cubed unit of the current pivot (project) scale. */
public enum VolumeUnit implements DisplayItem {
	/**
	 * Both symbols end with the superscript-three character, U+00B3.
	 */
	METRE3("m\u00b3"), PIVOT("u\u00b3");

	private final String symbol;

	VolumeUnit(String symbol) { this.symbol = symbol; }

	public String getSymbol() { return symbol; }
}
