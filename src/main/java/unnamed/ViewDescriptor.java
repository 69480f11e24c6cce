package unnamed;

/** Describes a view of a surface: its name, the camera frame and the horizontal field of view (radians). */
public record ViewDescriptor(String name, Transform camera, double fieldOfView) {
}
