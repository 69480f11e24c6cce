/*
 * Clicks the panel's translate button twice and checks that the mode of the shared
 * ConstraintHandles singleton goes from DEFAULT to TRANSLATE and back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TransformOptionsPanelTest {

    @Test
    void translateButtonSwitchesTheMoveModeOnAndOff() {
        TransformOptionsPanel panel = new TransformOptionsPanel(new AppContext5(new App(), null), 0);
        ConstraintHandles handles = ConstraintHandles.getInstance();
        // The mode is shared state, so it is set to DEFAULT first; the toggle is checked from that
        // starting point.
        handles.mode = TransformMode.DEFAULT;

        assertNotNull(panel.getTranslateButton(), "the translate button is there outside the restricted mode");
        assertTrue(panel.buttonsReady());
        panel.getTranslateButton().doClick();
        assertEquals(TransformMode.TRANSLATE, handles.mode);
        panel.getTranslateButton().doClick();
        assertEquals(TransformMode.DEFAULT, handles.mode);
    }
}
