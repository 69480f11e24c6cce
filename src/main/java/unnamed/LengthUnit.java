package unnamed;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Units of length. Each knows its size in metres and its symbol; PIVOT is the unit-less value of the
 * pivot editors (factor 1, no symbol). The current unit is the one the program shows lengths in.
 */
public enum LengthUnit implements DisplayItem {
	/**
	 * PIVOT shares METRE's factor but has no symbol, so parse never takes it from text.
	 */
	METRE(1.0, "m"), DECIMETER(0.1, "dm"), CENTIMETER(0.01, "cm"), INCH(0.0254, "in"), PIVOT(1.0, "");

	/**
	 * Volatile, so a unit set on one thread is seen by readers on others.
	 */
	private static volatile LengthUnit current = METRE;

	private final double factor;
	private final String symbol;

	LengthUnit(double factor, String symbol) {
		this.factor = factor;
		this.symbol = symbol;
	}

	/** Metres per unit. */
	public double getFactor() {
		return factor;
	}

	public String getSymbol() {
		return symbol;
	}

	public static LengthUnit getDefault() {
		return METRE;
	}

	public static LengthUnit getCurrent() {
		return current;
	}

	public static void setCurrent(LengthUnit unit) {
		// Null falls back to metres, so the current unit is never null.
		current = unit == null ? METRE : unit;
	}

	public static LengthUnit instance() {
		return current;
	}

	/** A regular expression that matches this unit's symbol after a number (empty for PIVOT). */
	public String pattern() {
		// (?!) can never match, so PIVOT matches no text; \b keeps "m" from matching the start of
		// "mm".
		return symbol.isEmpty() ? "(?!)" : "\\s*" + Pattern.quote(symbol) + "\\b";
	}

	/** Converts a value in this unit to metres. */
	public double toMetres(double value) {
		return value * factor;
	}

	/** Converts a value in metres to this unit. */
	public double fromMetres(double value) {
		return value / factor;
	}

	/**
	 * Reads a length typed by the user: a number, optionally followed by a unit symbol; the result is in
	 * the current unit. Null when the text is not a length.
	 */
	public static Double parse(String text) {
		if (text == null)
			return null;
		// Commas count as decimal points and case is ignored, so "2,5 CM" reads as 2.5 cm.
		String t = text.trim().replace(',', '.').toLowerCase(Locale.ROOT);
		if (t.isEmpty())
			return null;
		LengthUnit unit = null;
		// The longest matching symbol wins, so "dm" is not read as metres after a stray "d".
		for (LengthUnit u : values())
			if (!u.symbol.isEmpty() && t.endsWith(u.symbol) && (unit == null || u.symbol.length() > unit.symbol.length()))
				unit = u;
		if (unit != null)
			t = t.substring(0, t.length() - unit.symbol.length()).trim();
		try {
			double v = Double.parseDouble(t);
			// A bare number is taken to be in the current unit already; with centimetres current,
			// "1 in" gives 0.0254 / 0.01 = 2.54.
			return unit == null ? v : current.fromMetres(unit.toMetres(v));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
