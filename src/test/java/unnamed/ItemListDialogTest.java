/*
 * Builds the item list dialog over the session's combo items and checks that it lists every one of
 * them. Activating the first item should make it the session's global root, which shows up through
 * the name given to it beforehand.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ItemListDialogTest {

    @Test
    void activatingAListedItemMakesItTheSessionsCurrentSettings() {
        new App();
        Item2 defaults = Session.getAllComboItems(true)[0];
        defaults.setName("factory");
        ItemListDialog dialog = new ItemListDialog(null, "Items", false);
        try {
            assertEquals(Session.getAllComboItems(true).length, dialog.list.getModel().getSize());
            dialog.list.setSelectedIndex(0);
            // Activation takes the selected value itself, so setting the selected index first
            // decides which item is applied.
            dialog.activate(dialog.list.getSelectedValue());
            assertEquals("factory", Session.getInstance().getGlobalRoot().getName());
        } finally {
            dialog.dispose();
        }
    }
}
