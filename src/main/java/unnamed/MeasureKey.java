package unnamed;

/** The measures that an extruded polygon shows: height, area, base (UV) area, volume, and its top cap's vertex table. */
public enum MeasureKey implements PropertyKey {
    HEIGHT(PropertyType.LENGTH),
    AREA(PropertyType.SURFACE),
    AREAUV(PropertyType.SURFACE),
    VOLUME(PropertyType.VOLUME),
    TOP_VERTEX_TABLE(PropertyType.VERTEX_LIST);

    private final PropertyType type;

    /**
     * The type is fixed per constant, and getType only returns it, so a new measure must name its
     * type here.
     */
    MeasureKey(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
