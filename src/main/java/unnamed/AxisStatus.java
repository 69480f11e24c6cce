package unnamed;

/** Precedence of an axis when an axis matrix is re-orthogonalised: the primary axis is kept, the tertiary one is derived. */
public enum AxisStatus {
    PRIMARY,
    SECONDARY,
    TERTIARY
}
