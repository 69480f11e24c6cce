package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/** The mouse navigation settings: rotation/zoom speed, zoom inversion and panel rotation mode are saved and applied back. */
class MouseNavigationControlsTest {

    @Test
    void savedSettingsApplyBackAndUnknownNamesAreRefused() {
        MouseNavigationControls.setRotationSpeed(7);
        MouseNavigationControls.setZoomSpeed(3);
        MouseNavigationControls.setInvertZoom(true);
        MouseNavigationControls.setPanelMode(RotationMode.SMOOTH);
        StringWriter text = new StringWriter();
        Dumper dumper = pw -> { };
        MouseNavigationControls.saveSettings(dumper, new PrintWriter(text, true));

        MouseNavigationControls.setRotationSpeed(5);
        MouseNavigationControls.setZoomSpeed(5);
        MouseNavigationControls.setInvertZoom(false);
        MouseNavigationControls.setPanelMode(RotationMode.MANUAL);
        String[] lines = text.toString().trim().split("\\R");
        assertEquals(4, lines.length);
        for (String line : lines) {
            String[] pair = line.split(Dumper.SEPARATOR, 2);
            assertTrue(MouseNavigationControls.applySetting(pair[0], pair[1]), line);
        }
        assertEquals(7.0, MouseNavigationControls.getRotationSpeed());
        assertEquals(3, MouseNavigationControls.getZoomSpeed());
        assertTrue(MouseNavigationControls.isInvertZoom());
        assertEquals(RotationMode.SMOOTH, MouseNavigationControls.getPanelMode());

        assertFalse(MouseNavigationControls.applySetting("NO_SUCH_SETTING", "1"));
        assertFalse(MouseNavigationControls.applySetting(ControlId.BIND_MOUSE_PAN_360.name(), "1"));
        MouseNavigationControls.setRotationSpeed(5);
        MouseNavigationControls.setZoomSpeed(5);
        MouseNavigationControls.setInvertZoom(false);
        MouseNavigationControls.setPanelMode(RotationMode.MANUAL);
    }
}
