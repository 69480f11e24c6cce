package unnamed;

/**
 * How a cull node decides which point-cloud tiles are seen and how much weight each gets: by bounding box or
 * bounding sphere against the view, by the size the tile projects to, from the eye, or by the older rules
 * (LEGACY, EINSTEIN, HYBRID) that {@link AdaptiveCullNode} still offers.
 */
public enum Quality {
    /**
     * DEFAULT stands apart from the named rules that follow. The order of the constants fixes
     * their ordinals.
     */
    DEFAULT,
    BOUNDING_BOX_INTERSECTS_FRUSTUM,
    BOUNDING_SPHERE_INTERSECTS_FRUSTUM,
    BOUNDING_SPHERE_CENTRIC,
    INTERSECTS_FRUSTUM_ADAPTIVE,
    PROJECT_BB,
    PROJECT_BB_BERNARD,
    CLOSE_TO_PIXEL,
    EYE_BASED,
    EINSTEIN,
    HYBRID,
    LEGACY
}
