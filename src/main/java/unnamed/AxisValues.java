package unnamed;

/**
 * The components of a position, angle, pixel or direction field ({@link MapPanel}) as measurements in the program's
 * own units (PIVOT), which the field's spinner shows in the user's unit.
 */
final class AxisValues {

    private AxisValues() {
    }

    static Measurement<?> of(Axis2 field, double value) {
        switch (field.getType()) {
            case LENGTH:
                return new Measurement<>(LengthUnit.PIVOT, value);
            case ANGLE:
                return new Measurement<>(Angle.PIVOT, value);
            default:
                return new Measurement<>(MeasureKind.SCALAR, value);
        }
    }
}
