package unnamed;

/** Kind of a mouse event in the 3D view that tools and editors listen to. */
public enum EventType4 {
    /**
     * The order of these constants fixes their ordinal values.
     */
    DEFAULT,
    MOUSE_CLICK,
    MOUSE_HOVER,
    MOUSE_ANY
}
