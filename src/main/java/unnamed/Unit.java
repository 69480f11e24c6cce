package unnamed;

/** Physical unit of a property type, which decides how its fields are labelled and scaled. */
public enum Unit {
    NONE,
    LENGTH,
    ANGLE;

    /** @return the program's own unit of this kind, the one values are stored in (a measurement is converted to it) */
    public Object getBase() {
        // NONE falls to the default case: a plain scalar kind rather than a unit of measure.
        switch (this) {
            case LENGTH:
                return LengthUnit.PIVOT;
            case ANGLE:
                return Angle.PIVOT;
            default:
                return MeasureKind.SCALAR;
        }
    }
}
