package unnamed;

/** How a cull node decides which point-cloud tiles are seen: by bounding box, by projected size or from the eye. */
public enum Quality {
    DEFAULT,
    BOUNDING_BOX_INTERSECTS_FRUSTUM,
    PROJECT_BB_BERNARD,
    EYE_BASED
}
