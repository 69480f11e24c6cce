package unnamed;

/** The measures that an extruded polygon shows: height, area, base (UV) area and volume. */
public enum MeasureKey implements PropertyKey {
    HEIGHT(PropertyType.LENGTH),
    AREA(PropertyType.SURFACE),
    AREAUV(PropertyType.SURFACE),
    VOLUME(PropertyType.VOLUME);

    private final PropertyType type;

    MeasureKey(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
