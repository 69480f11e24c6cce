/*
 * Clicks the first button of a toolbar built with "reset" and checks that the shared
 * AttributeLookup is then switched off and holds no entry for the object enabled beforehand.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class ResetAllActionTest {

    @Test
    void resetAllButtonTurnsEveryClashCheckOffAndDropsTheEntries() {
        AttributeLookup lookup = AttributeLookup.getInstance();
        Object archive = new Object();
        // Enabling one target is enough to make the lookup as a whole report enabled.
        lookup.enable(archive);
        assertTrue(lookup.isEnabled());

        ((JButton) new Toolbar(null, "reset").getComponent(0)).doClick();

        assertFalse(lookup.isEnabled());
        assertTrue(lookup.getEntries().stream().noneMatch(e -> e.getTarget() == archive));
    }
}
