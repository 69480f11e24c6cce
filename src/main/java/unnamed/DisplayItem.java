package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A unit that values of one {@link Dimension2} are shown in (LengthUnit, Angle, AreaUnit, VolumeUnit). As a
 * {@link PropertyKey} a unit names a property of its dimension, so a raw value can be converted through the
 * widget of that dimension ({@link UnitSettings#convertUnitWithDefault}).
 */
public interface DisplayItem extends PropertyKey {

	/** The unit of values without a unit (plain scales, {@link Dimension2#NONE}): no symbol, factor 1. */
	DisplayItem NONE = new DisplayItem() {
		@Override
		public String name() {
			return "NONE";
		}

		@Override
		public String getSymbol() {
			return "";
		}
	};

	/** The symbol written after values in this unit (empty for none). */
	String getSymbol();

	@Override
	default PropertyType getValueType() {
		Dimension2 dimension = Dimension2.of(this);
		// A unit that no dimension claims has no known value type, instead of failing.
		return dimension == null ? PropertyType.UNKNOWN : dimension.getValueType();
	}

	/** The base unit of this unit's dimension (metre, radian, square and cubic metre). */
	default DisplayItem getBaseUnit() {
		Dimension2 dimension = Dimension2.of(this);
		// A unit outside every dimension is its own base unit, so converting it to base changes
		// nothing.
		return dimension == null ? this : dimension.getDefaultUnit();
	}

	default PropertyKey getPropertyKey() {
		return this;
	}

	/**
	 * Writes a number with at most {@code precision} fraction digits (all when negative) and at least
	 * {@code minimumIntegerDigits} integer digits, in the given locale.
	 */
	static String format(Number value, int precision, int minimumIntegerDigits, Locale locale) {
		// A null locale falls back to the JVM default locale.
		NumberFormat nf = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
		// Without grouping, 12345.5 is written as 12345.5 and not as 12,345.5.
		nf.setGroupingUsed(false);
		// A negative precision allows up to ten fraction digits, so with -1 one third is written
		// 0.3333333333.
		nf.setMaximumFractionDigits(precision < 0 ? 10 : precision);
		nf.setMinimumIntegerDigits(minimumIntegerDigits);
		return nf.format(value);
	}
}
