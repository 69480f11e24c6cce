package unnamed;

/** Axes of a coordinate system, as properties of an axis matrix editor ({@link AxisSelectionPanel}). */
public enum CoordinateSystem implements PropertyKey {
    CS_AXISX(PropertyType.DIRECTION3),
    CS_AXISY(PropertyType.DIRECTION3),
    CS_AXISZ(PropertyType.DIRECTION3);

    /**
     * Each axis of the system is a 3D direction, so every constant carries DIRECTION3.
     */
    private final PropertyType type;

    CoordinateSystem(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
