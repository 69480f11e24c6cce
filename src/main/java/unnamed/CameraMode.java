package unnamed;

/**
 * How the camera of a 3D view follows a node that is updated: not at all, or by looking at it.
 */
public enum CameraMode {
    /**
     * NOP leaves the camera where it is when the node updates.
     */
    NOP,
    LOOKAT
}
