package unnamed;

/** Units of area: square metres, or the squared unit of the current pivot (project) scale. */
public enum AreaUnit implements DisplayItem {
	/**
	 * PIVOT's unit follows the project scale, so its values are not in square metres.
	 */
	METRE2("m\u00b2"), PIVOT("u\u00b2");

	private final String symbol;

	AreaUnit(String symbol) { this.symbol = symbol; }

	public String getSymbol() { return symbol; }
}
