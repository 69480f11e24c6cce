/*
 * Builds a tree model over two actors, one holding two page items and one with none, and checks
 * that the view it creates mirrors that shape with each item row owned by its item. The view is
 * then wrapped in a filtered tree-table model with a single name column to check that the expanded
 * table shows every node.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ContextTreeTableTest {

    @Test
    void viewTabShowsEachActorWithItsSceneEntriesUnderIt() {
        List<PageItem> craneMembers = new ArrayList<>();
        // The crane's lambda returns the same list on each call, so the two adds below persist;
        // the truck's ArrayList::new returns a fresh empty list on each call, so it never has
        // members.
        Actor crane = () -> craneMembers;
        Actor truck = ArrayList::new;
        PageItem hook = new PageItem() { };
        PageItem cabin = new PageItem() { };
        crane.getMembers().add(hook);
        crane.getMembers().add(cabin);
        TreeModel2 actors = new TreeModel2(null, null, List.of(crane, truck));

        SceneNode view = actors.createView();
        assertEquals(2, view.getChildren().size());
        SceneNode craneRow = view.getChildren().get(0);
        assertSame(crane, craneRow.getOwner().getValue());
        assertEquals(2, craneRow.getChildren().size());
        assertSame(cabin, craneRow.getChildren().get(1).getOwner().getValue());

        FilteredTreeTableModel model = new FilteredTreeTableModel(view, List.of("Name"), List.of("name"));
        ContextTreeTable table = new ContextTreeTable(actors, model, new String[0], new Settings3(), false, 100,
                new Settings3(), new Settings3(), new ArrayList<>(), null);
        table.expandAll();
        // Four rows are the crane and truck rows plus the crane's two items; the truck contributes
        // none.
        assertEquals(4, table.getRowCount());
    }
}
