package unnamed;

/** How a bar of the timeline is drawn: filled, or filled and hatched. */
public enum FillMode {
    FILLED,
    FILLED_AND_HEDGE
}
