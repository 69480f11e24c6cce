package unnamed;

import java.text.NumberFormat;

/**
 * A unit setting: a kind of shown value (lengths, small lengths, angles, surfaces, volumes, plain scales) with
 * the unit it is shown in and its scale exponent, the number of fraction digits shown. {@link UnitSettings}
 * keeps one {@link ChangeNotifier} per widget and tells its observers when the unit or the exponent changes.
 */
public enum Widget {
	LENGTH(Dimension2.LENGTH),
	LENGTH_SMALL(Dimension2.LENGTH),
	ANGLE(Dimension2.ANGLE),
	SURFACE(Dimension2.SURFACE),
	VOLUME(Dimension2.VOLUME),
	SCALE(Dimension2.NONE);

	private final Dimension2 dimension;
	/**
	 * Both fields are volatile so that a change is seen by other threads without locking. Null
	 * means "not set".
	 */
	private volatile DisplayItem unit;
	private volatile Integer exponent;

	Widget(Dimension2 dimension) {
		this.dimension = dimension;
	}

	public Dimension2 getDimension() {
		return dimension;
	}

	/** The unit values of this widget are shown in (the dimension's base unit until one is set). */
	public DisplayItem getUnit() {
		// Read once into a local, so a concurrent change cannot slip between the null test and the
		// return.
		DisplayItem current = unit;
		return current != null ? current : dimension.getDefaultUnit();
	}

	/**
	 * Shows the values in another unit of this widget's dimension.
	 * @param notify tell the observers of this widget
	 * @return false when the unit is not of this widget's dimension
	 */
	public boolean setUnit(DisplayItem newUnit, boolean notify) {
		// A unit of another dimension is refused; nothing is stored and no observer is told.
		if (newUnit == null || Dimension2.of(newUnit) != dimension)
			return false;
		unit = newUnit;
		if (notify)
			UnitSettings.refreshUnit(this);
		return true;
	}

	/** The scale exponent of this widget, the default exponent while none is set. */
	public Integer getExponent() {
		Integer current = exponent;
		// The default is read on every call, so changing it affects every widget without its own
		// exponent.
		return current != null ? current : UnitSettings.defaultExponent;
	}

	public void applyExponent(int value) {
		exponent = value;
	}

	/** The label the preferences show for this widget. */
	public String getLabel() {
		String text = name().replace('_', ' ').toLowerCase();
		// For example, LENGTH_SMALL becomes "Length small".
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/**
	 * Writes a value of this widget with the exponent's number of fraction digits and the unit's symbol.
	 * @param consistent always show all the digits (trailing zeros kept), so that values line up
	 */
	public String format(Measurement<DisplayItem> value, boolean consistent) {
		NumberFormat nf = NumberFormat.getNumberInstance(
				UnitSettings.getLocale() == null ? java.util.Locale.getDefault() : UnitSettings.getLocale());
		// Grouping is off, so 1234.5 is written "1234.5", not "1,234.5".
		nf.setGroupingUsed(false);
		// A negative exponent shows no fraction digits.
		int digits = Math.max(0, getExponent());
		nf.setMaximumFractionDigits(digits);
		// Without consistent, trailing zeros are dropped: 2.50 with exponent 2 is written "2.5".
		if (consistent)
			nf.setMinimumFractionDigits(digits);
		DisplayItem shown = value.getUnit();
		String symbol = shown == null ? "" : shown.getSymbol();
		String number = nf.format(value.getValue());
		// A unit without a symbol gives the bare number, with no trailing space.
		return symbol.isEmpty() ? number : number + " " + symbol;
	}
}
