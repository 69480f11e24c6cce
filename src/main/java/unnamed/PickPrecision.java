package unnamed;

/**
 * How precisely a pick in a view is made; the canvas gives the pick tolerance for it
 * ({@code AppearanceFactory.getPickPrecision}), used as the highlight width of what is picked.
 */
public enum PickPrecision {
    /** A precise pick: the smallest tolerance. */
    PICK_PRECISE
}
