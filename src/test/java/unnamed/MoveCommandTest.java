/*
 * Applies MOVE_DOWN to a fresh 3D view. It checks that the camera position's z decreases while the
 * camera's up vector still points along +z, so the step moves the eye without tilting the camera.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** The overlay's move buttons step the camera along its own axes without turning it. */
class MoveCommandTest {

    @Test
    void steppingDownLowersTheEyeAndKeepsTheCameraUpright() {
        CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        AppearanceFactory canvas = view.getCanvas();
        double z = canvas.getCameraPosition(null).z;
        MoveCommand.MOVE_DOWN.apply(view);
        DoubleVector3 up = new DoubleVector3();
        canvas.getCamera(null, new DoublePoint3(), up, null);
        assertTrue(canvas.getCameraPosition(null).z < z, "the eye went down");
        // Dividing by the length normalises the up vector, so an up vector of any length passes as
        // long as it points along +z.
        assertEquals(1, up.z / up.length(), 1e-9, "up still points up");
    }
}
