package unnamed;

/** Physical unit of a property type, which decides how its fields are labelled and scaled. */
public enum Unit {
    NONE,
    LENGTH,
    ANGLE
}
