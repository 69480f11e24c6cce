package unnamed;

/** The three axes (u, v, w) of a coordinate system, in the order of the rows of its axis matrix. */
public enum AxisKind {
    U,
    V,
    W
}
