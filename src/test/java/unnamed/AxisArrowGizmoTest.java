/*
 * Drives the shared AngleLabel singleton and its two models: activeModel (an AxisArrowGizmo) for
 * moves and fallbackModel (a RotateHandles) for turns. Each test calls reset() before and in a
 * finally block after, because the label's vectors, angle and bounds carry over between calls.
 * Moves add up in firstVector and in the translation column of getBounds(). A turn sets angle and
 * secondVector and writes a rotation into the bounds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.Point2;

/** The transform gizmo: arrow drag steps add up into the move the live label shows; a ring step turns it about its axis. */
class AxisArrowGizmoTest {

    @Test
    void theAxesGetPastTheirFrameToTheHiddenLabelKeyAndDraggingTheXArrowMovesTheObjectAlongX() {
        // the frame's axes are read as tuples; building then stops at the first hidden string (the label key)
        NullPointerException stop = assertThrows(NullPointerException.class, () -> AxisArrowGizmo.buildAxes(new Transform(), 1,
                AppearanceStyles.redDiffuse, AppearanceStyles.greenDiffuse, AppearanceStyles.blueDiffuse, true, true, true, true,
                true, true, null, null));
        // The top stack frame names addPovLabel, so the failure comes from there and not earlier
        // while the axes are read.
        assertEquals("addPovLabel", stop.getStackTrace()[0].getMethodName());

        // An empty anonymous subclass gives a view instance of the 3D kind.
        CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        // At 200 by 200 the press at (100, 100) is the centre of the canvas.
        view.getCanvas().setSize(200, 200);
        AngleLabel label = AngleLabel.getInstance();
        label.reset();
        try {
            assertTrue(label.configure(TransformMode.TRANSLATE, AngleLabel.activeModel, new Document3(null),
                    new Candidate2(view, MouseAction.MOUSE_PRESSED, 100, 100)));
            // the view looks along +y with z up: the x arrow points right on the screen
            Matrix4 step = AngleLabel.activeModel.updateTransform(label, view.getCanvas(), new Point2(100, 100),
                    new Point2(140, 100), true, true, true);
            // A 40-pixel drag to the right must move x by more than 0.5; m03, m13 and m23 are the
            // matrix's translation column, so y and z stay at zero.
            assertTrue(step.m03 > 0.5, "moved along x by " + step.m03);
            assertEquals(0, step.m13, 1e-9);
            assertEquals(0, step.m23, 1e-9);
        } finally {
            // The label is a singleton, so its drag state is cleared even when an assert fails.
            label.reset();
        }
    }

    @Test
    void dragStepsAccumulateIntoTheMoveOfTheLabel() {
        AngleLabel label = AngleLabel.getInstance();
        assertTrue(AngleLabel.activeModel instanceof AxisArrowGizmo);
        label.reset();
        Document3 object = new Document3(null);
        try {
            // Steps add up: 2.5 along x and then -1 along z give (2.5, 0, -1).
            AngleLabel.activeModel.moveBy(object, new DoubleVector3(1, 0, 0), 2.5, label);
            AngleLabel.activeModel.moveBy(object, new DoubleVector3(0, 0, 1), -1, label);

            assertEquals(new DoubleVector3(2.5, 0, -1), label.firstVector);
            // The bounds matrix carries the same sum in its translation column.
            assertEquals(2.5, label.getBounds().m03);
            assertEquals(-1, label.getBounds().m23);
            // The origin is taken from the moved object's location; a pure move sets no axis and
            // no angle.
            assertEquals(new DoublePoint3(object.getLocation()), label.originPoint);
            assertNull(label.secondVector);
            assertEquals(0, label.angle);
        } finally {
            label.reset();
        }
    }

    @Test
    void aRotationRingStepTurnsTheLabelAboutItsAxisThroughTheOrigin() {
        AngleLabel label = AngleLabel.getInstance();
        assertTrue(AngleLabel.fallbackModel instanceof RotateHandles);
        label.reset();
        Document3 object = new Document3(null);
        try {
            // A quarter turn about z: cos(pi/2) = 0 gives m00, sin gives plus or minus 1 in m10,
            // and m22 stays 1 because z is the axis.
            AngleLabel.fallbackModel.initState(object, new DoubleVector3(0, 0, 1), Math.PI / 2, label);

            assertEquals(Math.PI / 2, label.angle);
            assertEquals(new DoubleVector3(0, 0, 1), label.secondVector);
            assertNull(label.firstVector);
            assertEquals(0, label.getBounds().m00, 1e-9);
            assertEquals(1, Math.abs(label.getBounds().m10), 1e-9);
            assertEquals(1, label.getBounds().m22, 1e-9);
        } finally {
            label.reset();
        }
    }
}
