/*
 * Registers one ItemGroup3 with a child in a ChoiceSource and calls EntryActions.replaceItem. It
 * checks that a second, distinct and active group with the same name now follows the original in
 * the session's list and contains the original's child.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The item menu's "replace" puts an open copy of the item (same name and nodes) into the session. */
class EntryActionsTest {

    @Test
    void replaceItemRegistersAnOpenCopy() {
        ChoiceSource session = new ChoiceSource(null);
        ItemGroup3 item = new ItemGroup3(null);
        item.setName("track");
        ItemGroup3 child = new ItemGroup3(null);
        item.addChild(child);
        session.addGroup(item);

        EntryActions.replaceItem(session, item);

        assertEquals(2, session.getItems().size());
        // The original stays at index 0 and the copy is appended at index 1.
        ItemGroup3 copy = session.getItems().get(1);
        assertNotSame(item, copy);
        assertEquals("track", copy.getName());
        assertTrue(copy.getChildren().contains(child));
        assertTrue(copy.isActive());
    }
}
