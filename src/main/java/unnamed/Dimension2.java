package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A physical dimension of shown values (length, angle, surface, volume, or none) with its enum of units
 * ({@link DisplayItem}) and the {@link Widget}s, the unit settings, that show values of it.
 */
public enum Dimension2 implements PropertyKey {
	/**
	 * NONE has no unit class, so of() never returns it and getUnits() gives null for it.
	 */
	NONE(null, DisplayItem.NONE, PropertyType.SCALE),
	LENGTH(LengthUnit.class, LengthUnit.METRE, PropertyType.LENGTH),
	ANGLE(Angle.class, Angle.RADIAN, PropertyType.ANGLE),
	SURFACE(AreaUnit.class, AreaUnit.METRE2, PropertyType.SURFACE),
	VOLUME(VolumeUnit.class, VolumeUnit.METRE3, PropertyType.VOLUME);

	private final Class<?> unitType;
	private final Object baseUnit;
	private final PropertyType valueType;

	Dimension2(Class<?> unitType, Object baseUnit, PropertyType valueType) {
		this.unitType = unitType;
		this.baseUnit = baseUnit;
		this.valueType = valueType;
	}

	/** The dimension whose units the given unit is one of, null when none. */
	public static Dimension2 of(Object unit) {
		// The first dimension whose unit class matches wins; a null unit matches none.
		for (Dimension2 dimension : values())
			if (dimension.unitType != null && dimension.unitType.isInstance(unit))
				return dimension;
		return null;
	}

	@Override
	public PropertyType getValueType() {
		return valueType;
	}

	/** The enum class of this dimension's units (Object for a dimension without units). */
	public Class<?> getUnitType() {
		// Object is returned for NONE, so callers never get null.
		return unitType == null ? Object.class : unitType;
	}

	/** The units of this dimension, null when it has none. */
	public DisplayItem[] getUnits() {
		// A unit class that isn't a DisplayItem enum gives null as well.
		return unitType == null || !DisplayItem.class.isAssignableFrom(unitType) ? null
				: (DisplayItem[]) unitType.getEnumConstants();
	}

	/** The base unit of this dimension; values are converted through it. */
	public DisplayItem getDefaultUnit() {
		// Null when the base unit is not a DisplayItem.
		return baseUnit instanceof DisplayItem unit ? unit : null;
	}

	/** The widgets (unit settings) showing values of this dimension, the default one first. */
	public Widget[] getWidgets() {
		// The order of Widget.values() decides which widget comes first, and so which is the
		// default.
		List<Widget> widgets = new ArrayList<>();
		for (Widget widget : Widget.values())
			if (widget.getDimension() == this)
				widgets.add(widget);
		return widgets.toArray(new Widget[0]);
	}

	public List<Widget> getSettings() {
		// An unmodifiable list, empty when no widget shows this dimension.
		return List.of(getWidgets());
	}

	public Widget getDefaultWidget() {
		Widget[] widgets = getWidgets();
		// Null when no widget shows this dimension; getUnit and getModel are then null too.
		return widgets.length == 0 ? null : widgets[0];
	}

	/** The widget the panels of this dimension observe. */
	public Widget getModel() {
		return getDefaultWidget();
	}

	/** The unit values of this dimension are shown in now. */
	public DisplayItem getUnit() {
		Widget widget = getDefaultWidget();
		return widget == null ? null : widget.getUnit();
	}

	/**
	 * One of the unit named {@code name} (by constant name or symbol), or null when this dimension has no such
	 * unit.
	 */
	public Measurement<DisplayItem> lookupUnit(String name, boolean caseSensitive) {
		DisplayItem[] units = getUnits();
		if (units == null || name == null)
			return null;
		for (DisplayItem unit : units) {
			String symbol = unit.getSymbol();
			// The unit's constant name and its symbol are both tried, and the first unit matching
			// either wins.
			boolean match = caseSensitive ? unit.name().equals(name) || symbol.equals(name)
					: unit.name().equalsIgnoreCase(name) || symbol.equalsIgnoreCase(name);
			if (match)
				return new Measurement<>(unit, 1.0);
		}
		return null;
	}
}
