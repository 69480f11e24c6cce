/*
 * Each test starts an App, takes its controller's main window, finds the MainPanel in its content
 * pane and disposes the window in a finally block. The tests check the panel's direct children,
 * the label picker's combo and the X axis toggle, which mirrors ConstraintHandles.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

/** The application's main window shows its main panel: header, label picker, footer and the blinking menu button. */
class MainPanelTest {

    @Test
    void theMainWindowHoldsTheHeaderPickerFooterAndMenuButton() {
        BaseWindow window = new App().getController().getMainWindow();
        try {
            // find collects matches into the list passed in; the first MainPanel found is used.
            MainPanel panel = ComponentSearch.find(window.getContentPane(), MainPanel.class, new ArrayList<>()).get(0);
            var parts = Arrays.asList(panel.getComponents());
            assertTrue(parts.contains(panel.getHeaderPanel()));
            assertTrue(parts.contains(panel.getSettingsPanel()));
            assertTrue(parts.contains(panel.getFooterPanel()));
            // The blinking menu button comes from a single shared instance, and its button is a
            // direct child of the panel.
            assertTrue(parts.contains(BlinkingMenuButton.getInstance().getButton()));
        } finally {
            window.dispose();
        }
    }

    private static LabelPickerPanel picker(BaseWindow window) {
        return ComponentSearch.find(window.getContentPane(), MainPanel.class, new ArrayList<>()).get(0).getSettingsPanel();
    }

    @Test
    void thePickersComboListsTheSessionsSettingsItemsAndAppliesTheChosenOne() {
        BaseWindow window = new App().getController().getMainWindow();
        try {
            LabelPickerPanel picker = picker(window);
            // The combo's item count must equal the number of items Session.getAllComboItems(true)
            // returns.
            assertEquals(Session.getAllComboItems(true).length, picker.itemCombo.getItemCount());
            // Renaming the global root first makes the next check prove that choosing index 0
            // copies that item's name onto the root, not that the names were already equal.
            Session.getInstance().getGlobalRoot().setName("other");
            picker.itemCombo.setSelectedIndex(0);
            assertEquals(picker.itemCombo.getItemAt(0).getName(), Session.getInstance().getGlobalRoot().getName());
        } finally {
            window.dispose();
        }
    }

    @Test
    void anAxisToggleShowsAndSetsTheConstraintOfItsAxis() {
        BaseWindow window = new App().getController().getMainWindow();
        try {
            JToggleButton x = picker(window).getPrimaryToggle();
            boolean before = x.isSelected();
            // The toggle starts out matching ConstraintHandles' X constraint, and one click flips
            // the constraint.
            assertEquals(ConstraintHandles.getInstance().isConstrainX(), before);
            x.doClick();
            assertEquals(!before, ConstraintHandles.getInstance().isConstrainX());
        } finally {
            window.dispose();
        }
    }
}
