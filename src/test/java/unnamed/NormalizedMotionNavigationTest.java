/*
 * Checks that both NormalizedMotionNavigation and PlanarMotionNavigation turn a Page Down key
 * press into a target vector of one unit along negative z, sharing one 3D view between them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import geom.DoubleVector3;

class NormalizedMotionNavigationTest {

    @Test
    void pageDownMovesTheCameraDown() {
        CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        for (AbstractKeyMouseNavigation navigation : new AbstractKeyMouseNavigation[] {
                new NormalizedMotionNavigation(view, false), new PlanarMotionNavigation(view, false) }) {
            // The press is built by hand with no modifiers and an undefined character, so only the
            // key code can decide the motion.
            navigation.dispatchKeyEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
            assertEquals(new DoubleVector3(0, 0, -1), navigation.computeTargetVector(null));
        }
    }
}
