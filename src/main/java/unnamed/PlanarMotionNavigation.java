package unnamed;

import geom.DoubleVector3;
import geom.Matrix4;

import java.awt.event.KeyEvent;

/**
 * Motion acceleration with XZ plane motion unless modifier is pressed.
 */
public class PlanarMotionNavigation extends AbstractKeyMouseNavigation {

    /**
     * Creates the new navigation.
     * 
     * @param state      mouse state
     * @param enabled    true iff rotation with mouse drag is enabled.
     */
    public PlanarMotionNavigation(CaptureSource state, boolean enabled) {
        super(state, enabled);
        bindModifierKey(KeyEvent.VK_PAGE_UP, UP_AXIS);
        bindModifierKey(KeyEvent.VK_PAGE_DOWN, MoveDirection.DOWN.toAxisVector());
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
        String[] simpleString = CaptureSource.getState();
        DoubleVector3 result = extractVector(target);
        if (!modifiers.anyKeyDown(KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN) && simpleString != null) {
            result.y = 0.0; // Remove vertical axis movement.
            if (result.lengthSquared() > 0.0) {
                result.normalize();
            }
            return result;
        }
        return result;
    }
}
