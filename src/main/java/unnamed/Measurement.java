package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A number together with the unit it is written in. Converting to another unit of the same kind scales the
 * value by the two units' sizes; a value can be read as a plain {@link Number} in its own unit.
 * @param <U> type of the unit (LengthUnit, AreaUnit, VolumeUnit, time and angle units, display units...)
 */
public class Measurement<U> extends Number {

	private static volatile int mode;
	private static volatile int level;

	private final U unit;
	private double value;

	public Measurement(U unit, double value) {
		this.unit = unit;
		this.value = value;
	}

	public Measurement(U unit, Number value) {
		// A null Number becomes NaN rather than failing; setValue refuses NaN.
		this(unit, value == null ? Double.NaN : value.doubleValue());
	}

	/** The editing mode of the unit preferences (0: the locale is fixed). */
	public static int mode() {
		return mode;
	}

	/** The level of the unit preferences (0: the first unit of a list is taken as it stands). */
	public static int level() {
		return level;
	}

	public U getUnit() {
		return unit;
	}

	public double getValue() {
		return value;
	}

	/** The value in its unit; the scope (displayed or stored, null for the default) reads the same number. */
	public double getValue(ValueScope scope) {
		return value;
	}

	/**
	 * Sets the number of this measurement, in its unit: a Number, another Measurement (converted) or a text
	 * ({@link #parse(Object, Object)}), as the option spinners write it.
	 * @param notify unused: a measurement has no observers; its editor tells its own
	 * @return true when the value changed
	 */
	public boolean setValue(ValueScope scope, Object newValue, boolean notify) {
		Measurement<U> parsed = parse(newValue, unit);
		// Unreadable text, NaN or an equal value leaves the value and returns false.
		// Double.compare treats NaN as equal to NaN, and 0.0 and -0.0 as different.
		if (parsed == null || Double.isNaN(parsed.value) || Double.compare(parsed.value, value) == 0)
			return false;
		value = parsed.value;
		return true;
	}

	/** The text a read-only field shows: the value as the widget of its unit's dimension formats it. */
	@SuppressWarnings("unchecked")
	public String getText() {
		Dimension2 dimension = Dimension2.of(unit);
		Widget widget = dimension == null ? null : dimension.getDefaultWidget();
		if (widget != null)
			return widget.format((Measurement<DisplayItem>) (Measurement<?>) this, false);
		return format(-1);
	}

	/** The kind of the unit: length, surface, volume, angle, time, or scalar. */
	public MeasureKind getKind() {
		return kindOf(unit);
	}

	/** True when this value is of the given kind (a MeasureKind, or any constant named like one, e.g. LENGTH). */
	public boolean has(Object kind) {
		// Matching is by constant name, so any enum with a constant named LENGTH counts. Anything
		// that is not an enum never matches.
		return kind instanceof Enum<?> e && getKind().name().equals(e.name());
	}

	/** True when this value is of the given dimension (e.g. {@link Dimension2#LENGTH}). */
	public boolean hasDimension(Object dimension) {
		return has(dimension);
	}

	public boolean isDimension(Object dimension) {
		return has(dimension);
	}

	public boolean measures(Object dimension) {
		return has(dimension);
	}

	/** True when this value can be converted to the given unit. */
	public boolean isCompatible(Object other) {
		MeasureKind k = kindOf(other);
		// A scalar converts to and from any kind; any other mix, such as length to volume, makes
		// convertTo throw.
		return k == getKind() || k == MeasureKind.SCALAR || getKind() == MeasureKind.SCALAR;
	}

	/** This value written in another unit of the same kind. */
	public <V> Measurement<V> convertTo(V target) {
		if (!isCompatible(target))
			throw new IllegalArgumentException("Cannot convert " + unit + " to " + target);
		// The value goes through the base unit. For an enum unit named MINUTES, factorOf gives 60
		// and an unlisted name gives 1, so 2 minutes become 2 · 60 / 1 = 120.
		return new Measurement<>(target, value * factorOf(unit) / factorOf(target));
	}

	public <V> Measurement<V> to(V target) {
		return convertTo(target);
	}

	public <V> Measurement<V> valueIn(V target) {
		return convertTo(target);
	}

	public <V> Measurement<V> getValueIn(V target) {
		return convertTo(target);
	}

	public <V> Measurement<V> get(V target) {
		return convertTo(target);
	}

	/** This value times a factor, in the same unit (a radius from a diameter). */
	public Measurement<U> scale(double factor) {
		return new Measurement<>(unit, value * factor);
	}

	/** The value as the editors show it. */
	public NumericFactory getNumeric() {
		return new NumericFactory() {
			@Override
			public String format() {
				return Measurement.this.format(-1, Locale.getDefault());
			}

			@Override
			public float floatValue() {
				return (float) value;
			}
		};
	}

	/** The value with at most {@code precision} fraction digits and the unit's symbol, in the default locale. */
	public String format(int precision) {
		return format(precision, Locale.getDefault());
	}

	/** The value with at most {@code precision} fraction digits (all when negative) and the unit's symbol. */
	public String format(int precision, Locale locale) {
		NumberFormat nf = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
		nf.setGroupingUsed(false);
		// A negative precision allows ten fraction digits. With grouping off, 1234.5 is written
		// without a thousands separator; the locale picks the decimal mark.
		nf.setMaximumFractionDigits(precision < 0 ? 10 : precision);
		String symbol = symbolOf(unit);
		return symbol.isEmpty() ? nf.format(value) : nf.format(value) + " " + symbol;
	}

	/** Reads a value of the default unit: a Measurement (converted), a Number, or a text with an optional symbol. */
	public static <V> Measurement<V> parse(Object obj, V defaultUnit) {
		// Units that cannot convert make convertTo throw here. Null gives null, not a NaN
		// measurement.
		if (obj instanceof Measurement<?> m)
			return m.convertTo(defaultUnit);
		if (obj instanceof Number n)
			return new Measurement<>(defaultUnit, n.doubleValue());
		if (obj == null)
			return null;
		// Commas become dots, so "1,5" reads as 1.5.
		String t = obj.toString().trim().replace(',', '.');
		LengthUnit written = null;
		// When one symbol ends another, the longer one is taken.
		for (LengthUnit u : LengthUnit.values())
			if (!u.getSymbol().isEmpty() && t.endsWith(u.getSymbol())
					&& (written == null || u.getSymbol().length() > written.getSymbol().length()))
				written = u;
		if (written != null) {
			try {
				double v = Double.parseDouble(t.substring(0, t.length() - written.getSymbol().length()).trim());
				// The catch covers both a bad number (NumberFormatException is an
				// IllegalArgumentException) and a unit that cannot convert; either gives null.
				return new Measurement<>(written, v).convertTo(defaultUnit);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		String own = symbolOf(defaultUnit);
		// The default unit's own symbol is stripped only when no length symbol matched.
		if (!own.isEmpty() && t.endsWith(own))
			t = t.substring(0, t.length() - own.length()).trim();
		try {
			return new Measurement<>(defaultUnit, Double.parseDouble(t));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Reads a stored value: a Measurement as it is, a Number or a number text without a unit. */
	@SuppressWarnings("unchecked")
	public static <V> Measurement<V> parse(Object obj) {
		// A stored Measurement comes back unconverted; other input gets a null unit, which has no
		// symbol.
		if (obj instanceof Measurement<?> m)
			return (Measurement<V>) m;
		return parse(obj, null);
	}

	/**
	 * Order matters: the unit classes first, then enum names equal to a kind, then the enum
	 * class's name prefix. Anything else is scalar.
	 */
	static MeasureKind kindOf(Object unit) {
		if (unit instanceof LengthUnit)
			return MeasureKind.LENGTH;
		if (unit instanceof AreaUnit)
			return MeasureKind.SURFACE;
		if (unit instanceof VolumeUnit)
			return MeasureKind.VOLUME;
		if (unit instanceof MeasureKind k)
			return k;
		if (unit instanceof Enum<?> e) {
			for (MeasureKind k : MeasureKind.values())
				if (k.name().equals(e.name()))
					return k;
			String type = e.getDeclaringClass().getSimpleName();
			if (type.startsWith("Angle"))
				return MeasureKind.ANGLE;
			if (type.startsWith("Time"))
				return MeasureKind.TIME;
			if (type.startsWith("Length"))
				return MeasureKind.LENGTH;
		}
		return MeasureKind.SCALAR;
	}

	/** Size of one unit in the base unit of its kind (metre, m², m³, radian, second). */
	static double factorOf(Object unit) {
		if (unit instanceof LengthUnit u)
			return u.getFactor();
		if (unit instanceof Enum<?> e) {
			switch (e.name()) {
			case "DEGREE": case "DEGREES": return Math.PI / 180;
			case "GRAD": case "GRADIAN": return Math.PI / 200;
			case "NANOSECONDS": return 1e-9;
			case "MICROSECONDS": return 1e-6;
			case "MILLISECONDS": return 1e-3;
			case "MINUTES": return 60;
			case "HOURS": return 3600;
			case "DAYS": return 86400;
			default: return 1;
			}
		}
		return 1;
	}

	private static String symbolOf(Object unit) {
		if (unit instanceof LengthUnit u)
			return u.getSymbol();
		if (unit instanceof AreaUnit u)
			return u.getSymbol();
		if (unit instanceof VolumeUnit u)
			return u.getSymbol();
		// Null and MeasureKind units have no symbol; other units write their toString.
		return unit == null || unit instanceof MeasureKind ? "" : unit.toString();
	}

	@Override
	public int intValue() {
		// The cast truncates toward zero: 2.9 gives 2, and -2.9 gives -2.
		return (int) value;
	}

	@Override
	public long longValue() {
		return (long) value;
	}

	@Override
	public float floatValue() {
		return (float) value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public String toString() {
		// The ROOT locale always writes a dot as the decimal mark, which parse reads back.
		return format(-1, Locale.ROOT);
	}
}
