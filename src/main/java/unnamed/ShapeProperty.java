package unnamed;

/** The measures a sized shape ({@link SizedShape}) edits and shows: its radius and its area. */
public enum ShapeProperty implements PropertyKey {
    /**
     * The radius is a length and the area a surface; getValueType reports which.
     */
    RADIUS(PropertyType.LENGTH),
    AREA(PropertyType.SURFACE);

    private final PropertyType type;

    ShapeProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getValueType() {
        return type;
    }
}
