package unnamed;

/** Fields of a position, angle, pixel or direction editor ({@link MapPanel}), and the whole point. */
public enum Axis2 implements PropertyKey {
    X(PropertyType.LENGTH),
    Y(PropertyType.LENGTH),
    Z(PropertyType.LENGTH),
    THETA(PropertyType.ANGLE),
    PHI(PropertyType.ANGLE),
    PSI(PropertyType.ANGLE),
    PIXELX(PropertyType.INTEGER),
    PIXELY(PropertyType.INTEGER),
    DIRX(PropertyType.SCALE),
    DIRY(PropertyType.SCALE),
    DIRZ(PropertyType.SCALE),
    POINT3(PropertyType.POSITION3),
    ANGLE3(PropertyType.ANGLE3),
    DIR3(PropertyType.DIRECTION3);

    private final PropertyType type;

    Axis2(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
