package unnamed;

import org.jogamp.java3d.Transform3D;

/**
 * Where a view's camera stands: its placement in the world (at the eye, looking along the view direction, with the
 * view's up vector) and the view's zoom as the scale.
 */
public class Viewpoint {

    private final Transform3D transform;
    private final double scale;

    public Viewpoint(Transform3D transform, double scale) {
        // Keeps its own transform, built from the given one, so later changes to the argument
        // leave the placement as it was.
        this.transform = new Transform3D(transform);
        this.scale = scale;
    }

    public Transform3D getTransform() {
        // Hands out a fresh transform on every call, so callers cannot move the stored placement.
        return new Transform3D(transform);
    }

    public double getScale() {
        return scale;
    }
}
