package unnamed;

/**
 * What a locator image request renders: the colour image, its gray version, or the depth map (PovPanel previews
 * skip gray requests; PackExporter reads the depth layer next to each exported map).
 */
public enum ColorMode2 {
    /**
     * Plain constants; GRAY and DEPTH are separate requests, not variants of COLOR.
     */
    COLOR,
    GRAY,
    DEPTH
}
