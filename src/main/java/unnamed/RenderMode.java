package unnamed;

/** How a view or label is rendered: from scan or UHD images, virtual, or in one of the demo modes. */
public enum RenderMode {
    /**
     * The order of the constants fixes their ordinals and the order of values().
     */
    VIRTUAL,
    SCAN,
    UHD,
    SCANUHD,
    DISABLED,
    DEMO_PATCH,
    DEMO_HQ_FLATTEN
}
