/*
 * Gives the default combo item and the session's global root different names, then fills the
 * panel's combo. The combo should list every item, select the defaults and apply them, which
 * renames the root to "factory".
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LabelPickerPanelTest {

    @Test
    void choosingAnItemInTheComboAppliesItAsTheSessionsSettings() {
        App app = new App();
        Item2 defaults = Session.getAllComboItems(true)[0];
        defaults.setName("factory");
        // Starting the root under another name shows that the final name comes from the combo's
        // selection.
        Session.getInstance().getGlobalRoot().setName("other");

        LabelPickerPanel panel = new LabelPickerPanel(app);
        panel.populateCombo(null);

        assertEquals(Session.getAllComboItems(true).length, panel.itemCombo.getItemCount());
        assertSame(defaults, panel.itemCombo.getSelectedItem());
        assertEquals("factory", Session.getInstance().getGlobalRoot().getName());
    }
}
