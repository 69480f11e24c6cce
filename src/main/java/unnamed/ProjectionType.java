package unnamed;

/** How a view projects the scene. */
public enum ProjectionType { PERSPECTIVE, ORTHOGRAPHIC }
