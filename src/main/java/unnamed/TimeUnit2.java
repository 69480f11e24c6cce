package unnamed;

/**
 * Units of time for {@link Measurement} values (playback speed, durations in reports). The base unit of
 * the time kind is the second; {@link Measurement} converts between these units by their names and shows
 * a value with the unit's symbol.
 */
public enum TimeUnit2 {
	/**
	 * The micro sign makes MICROSECONDS show as "µs".
	 */
	NANOSECONDS("ns"), MICROSECONDS("\u00b5s"), MILLISECONDS("ms"), SECONDS("s"), MINUTES("min"), HOURS("h"), DAYS("d");

	private final String symbol;

	TimeUnit2(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * Gives the symbol, not the constant's name; name() still gives the name.
	 */
	@Override
	public String toString() {
		return symbol;
	}
}
