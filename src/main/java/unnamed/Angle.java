package unnamed;

/**
 * Units of angle for {@link Measurement} values: radians (the base unit of the angle kind), degrees, and
 * PIVOT, the unit-less value of the pivot editors (factor 1, as radians). As a {@link PropertyKey} a unit
 * names an angle property, so a raw value can be turned into a measurement of the pivot angle. The current
 * unit is the one the program shows angles in.
 */
public enum Angle implements PropertyKey, DisplayItem {
	RADIAN("rad"), DEGREE("\u00b0"), PIVOT("");

	/**
	 * Volatile so that every thread reads the unit most recently set.
	 */
	private static volatile Angle current = DEGREE;

	private final String symbol;

	Angle(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	@Override
	public PropertyType getValueType() {
		return PropertyType.ANGLE;
	}

	/** @return the unit angles are shown and entered in */
	public static Angle getCurrent() {
		return current;
	}

	public static void setCurrent(Angle unit) {
		// Null falls back to degrees.
		current = unit == null ? DEGREE : unit;
	}

	@Override
	public String toString() {
		// PIVOT has an empty symbol, so it prints as nothing.
		return symbol;
	}
}
