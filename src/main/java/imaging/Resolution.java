package imaging;

/**
 * The resolution a scan's panorama image is converted at: not set yet (UNDEFINED), or 8K (the width a point-of-interest
 * capture is converted to).
 */
public enum Resolution {
    /**
     * The underscore is needed because a Java name cannot start with a digit.
     */
    UNDEFINED, _8K
}
