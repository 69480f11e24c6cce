package unnamed;

import geom.DoubleVector3;
import geom.Matrix4;

import java.awt.event.KeyEvent;

/**
 * Motion acceleration with normalized direction vector.
 */
public class NormalizedMotionNavigation extends AbstractKeyMouseNavigation {

    /**
     * Creates the new navigation.
     * 
     * @param state      mouse state
     * @param enabled    true iff rotation with mouse drag is enabled.
     */
    public NormalizedMotionNavigation(CaptureSource state, boolean enabled) {
        super(state, enabled);
        bindAxisKey(KeyEvent.VK_PAGE_UP, UP_AXIS);
        bindAxisKey(KeyEvent.VK_PAGE_DOWN, MoveDirection.DOWN.toAxisVector());
    }

    /**
     * Computes the camera motion vector for a transformation matrix.
     * 
     * @param target transformation to add motion to
     * 
     * @return motion vector
     */
    @Override
    protected DoubleVector3 computeTargetVector(Matrix4 target) {
        DoubleVector3 absolute = extractVector(target);
        if (absolute.lengthSquared() != 0.0) {
            absolute.normalize();
        }
        return absolute;
    }
}
