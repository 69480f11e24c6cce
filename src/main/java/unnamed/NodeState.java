package unnamed;

/** Which view a station row of the search tree opens its target in (SearchTreeTable's target menu). */
public enum NodeState {
    /** The target's high-resolution image. */
    UHD,
    /** The scan the target was taken from. */
    SCAN
}
