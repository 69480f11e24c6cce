/*
 * Tests the static navigation settings and the key- and mouse-driven camera moves. Settings are
 * saved as key, separator, value lines and read back one by one through applySetting. The walking
 * and free navigations turn a held key into a unit motion vector, level or along the view; a held
 * key keeps moving the canvas camera until released; and right and middle button drags turn or pan
 * the camera by amounts tied to the field of view and the canvas width.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

/** 3D walk/orbit navigation: keys move level or along the view; speeds, zoom inversion and eye height are saved and loaded back. */
class AbstractKeyMouseNavigationTest {

    @Test
    void savedNavigationSettingsLoadBackAndAReversedSpeedReversesRotation() {
        // The current static values are kept so the finally block can put them back, since these
        // settings outlive this test.
        int rotation = AbstractKeyMouseNavigation.getRotationDirectionSpeedIn3d();
        int zoom = AbstractKeyMouseNavigation.getZoomSpeedIn3d();
        float eye = AbstractKeyMouseNavigation.getHeightHumanMeters();
        double speed = AbstractKeyMouseNavigation.getSpeed();
        boolean invert = AbstractKeyMouseNavigation.isZoomControlInvertIn3d();
        try {
            // A rotation speed of -4 is what makes isRotationReversed answer true below.
            AbstractKeyMouseNavigation.setRotationDirectionSpeedIn3d(-4);
            AbstractKeyMouseNavigation.setZoomSpeedIn3d(9);
            AbstractKeyMouseNavigation.setHeightHumanMeters(1.5f);
            AbstractKeyMouseNavigation.setSpeed(2.25);
            AbstractKeyMouseNavigation.setZoomControlInvertIn3d(true);
            assertTrue(AbstractKeyMouseNavigation.isRotationReversed());
            StringWriter text = new StringWriter();
            // The first argument is a callback that does nothing; the settings reach the
            // StringWriter through a PrintWriter created with autoflush.
            AbstractKeyMouseNavigation.saveSettings(pw -> { }, new PrintWriter(text, true));

            // Different values are set before reading back, so the checks below pass only if
            // applySetting restores the saved ones.
            AbstractKeyMouseNavigation.setRotationDirectionSpeedIn3d(1);
            AbstractKeyMouseNavigation.setZoomSpeedIn3d(1);
            AbstractKeyMouseNavigation.setHeightHumanMeters(1f);
            AbstractKeyMouseNavigation.setSpeed(1);
            AbstractKeyMouseNavigation.setZoomControlInvertIn3d(false);
            // trim drops the final line break, and \R matches any line break, so the split does
            // not depend on the platform's separator.
            String[] lines = text.toString().trim().split("\\R");
            // Five lines, one for each setting changed above.
            assertEquals(5, lines.length);
            for (String line : lines) {
                // The limit of two keeps any later separator inside the value part.
                String[] pair = line.split(Dumper.SEPARATOR, 2);
                assertTrue(AbstractKeyMouseNavigation.applySetting(pair[0], pair[1]), line);
            }
            assertEquals(-4, AbstractKeyMouseNavigation.getRotationDirectionSpeedIn3d());
            assertEquals(9, AbstractKeyMouseNavigation.getZoomSpeedIn3d());
            assertEquals(1.5f, AbstractKeyMouseNavigation.getHeightHumanMeters());
            assertEquals(2.25, AbstractKeyMouseNavigation.getSpeed());
            assertTrue(AbstractKeyMouseNavigation.isZoomControlInvertIn3d());
            // applySetting answers false for MOUSE_ZOOM_SPEED, so that key is not loaded by this
            // class.
            assertFalse(AbstractKeyMouseNavigation.applySetting(ControlId.MOUSE_ZOOM_SPEED.name(), "3"));
        } finally {
            AbstractKeyMouseNavigation.setRotationDirectionSpeedIn3d(rotation);
            AbstractKeyMouseNavigation.setZoomSpeedIn3d(zoom);
            AbstractKeyMouseNavigation.setHeightHumanMeters(eye);
            AbstractKeyMouseNavigation.setSpeed(speed);
            AbstractKeyMouseNavigation.setZoomControlInvertIn3d(invert);
        }
    }

    /**
     * Sends a key press of the given code to the navigation, with the view as source and no
     * modifiers.
     */
    private static void press(AbstractKeyMouseNavigation navigation, CaptureSource view, int keyCode) {
        navigation.dispatchKeyEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    void walkingStaysLevelUnlessTheUpDownKeyIsHeldWhileTheFreeModeFollowsTheView() {
        CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        Matrix4 tilted = new Matrix4();
        // A 45-degree tilt about x: a unit vector along the view then has a vertical part of about
        // 0.71, above the 0.5 checked below.
        tilted.rotX(Math.PI / 4);
        PlanarMotionNavigation planar = new PlanarMotionNavigation(view, false);
        NormalizedMotionNavigation free = new NormalizedMotionNavigation(view, false);
        press(planar, view, KeyEvent.VK_UP);
        press(free, view, KeyEvent.VK_UP);

        // Despite the tilt, the walking navigation gives a level vector of length 1, while the
        // free one keeps the vertical part.
        DoubleVector3 level = planar.computeTargetVector(tilted);
        assertEquals(0, level.y, 1e-9);
        assertEquals(1, level.length(), 1e-9);
        DoubleVector3 along = free.computeTargetVector(tilted);
        assertTrue(Math.abs(along.y) > 0.5);
        assertEquals(1, along.length(), 1e-9);

        // After the up key is released, holding page-up alone makes the walking navigation follow
        // the tilt too.
        planar.dispatchKeyEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        press(planar, view, KeyEvent.VK_PAGE_UP);
        assertTrue(Math.abs(planar.computeTargetVector(tilted).y) > 0.5);
    }

    @Test
    void holdingTheUpKeyWalksTheCameraForwardUntilItIsReleased() throws Exception {
        CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        Matrix4 ahead = new Matrix4();
        ahead.setIdentity(); // the camera at the origin, looking along -z with y up
        // The identity view matrix puts the translation entries m03, m13 and m23 at 0 before the
        // walk.
        view.getCanvas().applyViewMatrix(ahead, null, false);
        PlanarMotionNavigation planar = new PlanarMotionNavigation(view, false);
        // The press is dispatched on the Swing event thread, as a real key event would be.
        SwingUtilities.invokeAndWait(() -> press(planar, view, KeyEvent.VK_UP));
        // Polls every 20 ms for up to 5 s until m23 has reached -0.05 or less.
        long end = System.currentTimeMillis() + 5000;
        while (view.getCanvas().getViewMatrix().m23 > -0.05 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        SwingUtilities.invokeAndWait(() -> planar.dispatchKeyEvent(
                new KeyEvent(view, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED)));
        Matrix4 walked = view.getCanvas().getViewMatrix();
        assertTrue(walked.m23 <= -0.05, "walked to z " + walked.m23);
        // The x and y translations stay 0, so the walk goes straight ahead with no sideways or
        // vertical drift.
        assertEquals(0, walked.m03, 1e-9);
        assertEquals(0, walked.m13, 1e-9);
        // The matrix must be unchanged 200 ms after the release, so the motion stops with it.
        Thread.sleep(200);
        assertEquals(walked, view.getCanvas().getViewMatrix());
    }

    /**
     * Presses at (100, 100), drags right in 10-pixel steps to x = 150 and releases there: a
     * 50-pixel horizontal drag with the given buttons held, and a release carrying no button mask.
     */
    private static void drag(AbstractNavigation navigation, AppearanceFactory canvas, int buttons) {
        navigation.dispatchMouseEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, buttons, 100, 100, 1, false));
        for (int x = 110; x <= 150; x += 10) {
            navigation.dispatchMouseEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, buttons, x, 100, 1, false));
        }
        navigation.dispatchMouseEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 150, 100, 1, false));
    }

    @Test
    void aRightButtonDragTurnsTheCameraInPlaceAndAMiddleButtonDragPansItByTheWholeDrag() {
        CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        AppearanceFactory canvas = view.getCanvas();
        canvas.setSize(600, 400);
        // The camera stands 10 units along -y looking at the origin with z up, so it looks along
        // +y.
        canvas.lookAt(new DoublePoint3(0, -10, 0), new DoublePoint3(), new DoubleVector3(0, 0, 1));
        NormalizedMotionNavigation navigation = new NormalizedMotionNavigation(view, false);

        drag(navigation, canvas, MouseEvent.BUTTON3_DOWN_MASK);
        DoubleVector3 direction = new DoubleVector3();
        canvas.getCamera(direction, null, null, null);
        assertEquals(new DoublePoint3(0, -10, 0), canvas.getCameraPosition(null));
        // A right drag keeps the position and turns the view by the drag's share of the field of
        // view over the 600-pixel width: for a field of 0.8 rad, 50 pixels give 0.8 * 50 / 600 ≈
        // 0.067 rad.
        assertEquals(canvas.getFieldOfView() * 50 / 600, direction.angle(new DoubleVector3(0, 1, 0)), 1e-9);

        // Back to the starting pose so the pan is measured from the same camera.
        canvas.lookAt(new DoublePoint3(0, -10, 0), new DoublePoint3(), new DoubleVector3(0, 0, 1));
        drag(navigation, canvas, MouseEvent.BUTTON2_DOWN_MASK);
        // A middle drag pans sideways by the width 50 pixels cover at distance 10, each pixel
        // spanning tan(fov / 600) per unit of distance, and keeps y at -10.
        assertEquals(50 * Math.tan(canvas.getFieldOfView() / 600) * 10, Math.abs(canvas.getCameraPosition(null).x), 0.01);
        assertEquals(-10, canvas.getCameraPosition(null).y, 1e-9);
    }
}
