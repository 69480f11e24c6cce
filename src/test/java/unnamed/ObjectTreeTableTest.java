/*
 * Builds an ItemTreeModel over two animations and checks that its snapshot has one child row per
 * animation, in order. It then wraps the snapshot in a FilteredTreeTableModel with a single Name
 * column. The test checks that an ObjectTreeTable on that model shows two rows once fully
 * expanded.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjectTreeTableTest {

    @Test
    void auditTabShowsOneRowPerAnimationOfTheSession() {
        Animation walk = new Animation();
        Animation orbit = new Animation();
        ItemTreeModel items = new ItemTreeModel(null, null, List.of(walk, orbit));
        SceneNode snapshot = items.getSnapshot();
        assertEquals(2, snapshot.getChildren().size());
        // The second row must hold orbit, the second animation passed in.
        assertSame(orbit, ((TreeNode8) snapshot.getChildren().get(1).getOwner().getValue()).getPayload());

        FilteredTreeTableModel model = new FilteredTreeTableModel(snapshot, List.of("Name"), List.of("name"));
        ObjectTreeTable table = new ObjectTreeTable(items, model, new String[0], new Settings3(), false, 100,
                new Settings3(), new Settings3(), new ArrayList<>(), null);
        table.expandAll();
        assertEquals(2, table.getRowCount());
    }
}
