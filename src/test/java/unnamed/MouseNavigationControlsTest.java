/*
 * Tests the static settings of the mouse navigation controls and their effect on a point-of-view
 * panel's canvas. Because the settings are static, the first test ends by restoring rotation speed
 * 5, zoom speed 5, no zoom inversion and manual panel mode for the tests after it. The drag test
 * puts the camera at the origin looking along +y. It then measures each turn as the angle between
 * the camera's direction and +y.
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

/**
 * The mouse navigation of a point-of-view panel: a drag and the held arrow keys turn the camera about its eye; its
 * settings (rotation/zoom speed, zoom inversion and panel rotation mode) are saved and applied back.
 */
class MouseNavigationControlsTest {

    @Test
    void savedSettingsApplyBackAndUnknownNamesAreRefused() {
        MouseNavigationControls.setRotationSpeed(7);
        MouseNavigationControls.setZoomSpeed(3);
        MouseNavigationControls.setInvertZoom(true);
        MouseNavigationControls.setPanelMode(RotationMode.SMOOTH);
        StringWriter text = new StringWriter();
        // The dumper is a lambda that does nothing; only what saveSettings writes itself is
        // checked.
        Dumper dumper = pw -> { };
        MouseNavigationControls.saveSettings(dumper, new PrintWriter(text, true));

        // The values are overwritten before being reapplied, so the asserts below prove they came
        // from the saved text.
        MouseNavigationControls.setRotationSpeed(5);
        MouseNavigationControls.setZoomSpeed(5);
        MouseNavigationControls.setInvertZoom(false);
        MouseNavigationControls.setPanelMode(RotationMode.MANUAL);
        String[] lines = text.toString().trim().split("\\R");
        // One line for each saved setting: rotation speed, zoom speed, zoom inversion and panel
        // mode.
        assertEquals(4, lines.length);
        for (String line : lines) {
            // Each line is a name, the separator and a value; the limit of 2 keeps whole any value
            // that contains the separator.
            String[] pair = line.split(Dumper.SEPARATOR, 2);
            assertTrue(MouseNavigationControls.applySetting(pair[0], pair[1]), line);
        }
        assertEquals(7.0, MouseNavigationControls.getRotationSpeed());
        assertEquals(3, MouseNavigationControls.getZoomSpeed());
        assertTrue(MouseNavigationControls.isInvertZoom());
        assertEquals(RotationMode.SMOOTH, MouseNavigationControls.getPanelMode());

        assertFalse(MouseNavigationControls.applySetting("NO_SUCH_SETTING", "1"));
        // A known control id that is not one of these settings is refused too.
        assertFalse(MouseNavigationControls.applySetting(ControlId.BIND_MOUSE_PAN_360.name(), "1"));
        MouseNavigationControls.setRotationSpeed(5);
        MouseNavigationControls.setZoomSpeed(5);
        MouseNavigationControls.setInvertZoom(false);
        MouseNavigationControls.setPanelMode(RotationMode.MANUAL);
    }

    private static double turnedBy(AppearanceFactory canvas) {
        DoubleVector3 direction = new DoubleVector3();
        // Only the view direction is read; the other outputs are passed as null.
        canvas.getCamera(direction, null, null, null);
        // The view starts along +y, so the angle from +y is how far the camera has turned.
        return direction.angle(new DoubleVector3(0, 1, 0));
    }

    @Test
    void aDragTurnsTheCameraByItsShareOfTheFieldOfViewAndAHeldArrowKeyKeepsTurningIt() throws Exception {
        PovPanel view = new PovPanel(null, null, true, false);
        AppearanceFactory canvas = view.getCanvas();
        // On a 600-pixel-wide canvas a 50-pixel drag is one twelfth of the field of view; a field
        // of view of 1.2 gives an expected turn of 0.1.
        canvas.setSize(600, 400);
        // Eye at the origin looking at (0, 10, 0) with z up, so the view starts along +y.
        canvas.lookAt(new DoublePoint3(), new DoublePoint3(0, 10, 0), new DoubleVector3(0, 0, 1));
        MouseNavigationControls controls = new MouseNavigationControls(view);

        // Press at (100, 100), drag to (150, 100): a 50-pixel horizontal move with the first
        // button held.
        controls.dispatchMouseEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON1));
        controls.dispatchMouseEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 150, 100, 1, false, MouseEvent.BUTTON1));
        controls.dispatchMouseEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 150, 100, 1, false, MouseEvent.BUTTON1));
        assertEquals(canvas.getFieldOfView() * 50 / 600, turnedBy(canvas), 1e-9);
        // A drag only rotates: the eye stays at the origin.
        assertEquals(new DoublePoint3(), canvas.getCameraPosition(null));

        // Press and release go through the event thread, and the 300 ms sleep between them gives
        // the held key time to keep turning.
        SwingUtilities.invokeAndWait(() -> controls.dispatchKey(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)));
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> controls.dispatchKey(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)));
        // Holding the key must add more than 0.01 to the turn the drag left.
        assertTrue(turnedBy(canvas) > canvas.getFieldOfView() * 50 / 600 + 0.01);
    }

    @Test
    void ctrlMinusZoomsTheActiveViewOut() {
        MouseNavigationControls controls = new MouseNavigationControls(new PovPanel(null, null, true, false));
        // The zoom is read from the active panel's canvas, the view that ctrl+minus acts on.
        AppearanceFactory canvas = PovPanel.getActiveInstance().getCanvas();
        double zoom = canvas.getZoom();
        // dispatchKey returns true when it handles the key, and ctrl+minus must lower the zoom
        // value.
        assertTrue(controls.dispatchKey(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_MINUS, '-')));
        assertTrue(canvas.getZoom() < zoom);
    }
}
