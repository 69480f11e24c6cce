package unnamed;

/** The measures that a sphere shows: its surface area and volume. */
public enum SphereProperty implements PropertyKey {
    /**
     * Each measure carries the property type its value is reported in: the area as a surface.
     */
    AREA(PropertyType.SURFACE),
    VOLUME(PropertyType.VOLUME);

    private final PropertyType type;

    SphereProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
