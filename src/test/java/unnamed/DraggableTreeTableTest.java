package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class DraggableTreeTableTest {

    /**
     * isAncestor(a, b) holds only when b lies in a's subtree.
     */
    @Test
    void aDraggedRowIsAnAncestorOfEveryRowInItsOwnSubtreeOnly() {
        TreePath site = new TreePath("site");
        TreePath floor = site.pathByAddingChild("floor");
        TreePath room = floor.pathByAddingChild("room");
        TreePath roof = site.pathByAddingChild("roof");

        // dropping "floor" into "room" would put it under itself: refused
        assertTrue(DraggableTreeTable.isAncestor(floor, room));
        assertTrue(DraggableTreeTable.isAncestor(site, room));
        // moving "room" up to "site", or "floor" next to "roof", is a real re-parenting
        assertFalse(DraggableTreeTable.isAncestor(room, site));
        // floor and roof share the parent site, but neither contains the other.
        assertFalse(DraggableTreeTable.isAncestor(floor, roof));
    }
}
