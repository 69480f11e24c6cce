/*
 * A NodeTreeModel over two ItemGroup2 groups gives a view with one child per group, in list order.
 * A TreeTablePanel over a filtered model of that view shows two rows once it is expanded.
 * Rebuilding the model with one group leaves one child in the view.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TreeTablePanelTest {

    @Test
    void groupsTabShowsOneRowPerScheduleGroup() {
        ItemGroup2 survey = new ItemGroup2();
        ItemGroup2 install = new ItemGroup2();
        NodeTreeModel groups = new NodeTreeModel(null, null, List.of(survey, install));
        SceneNode view = groups.getView();
        assertEquals(2, view.getChildren().size());
        // Each child's owner value is a TreeNode12 that wraps its group, so child 1 wraps install.
        assertSame(install, ((TreeNode12) view.getChildren().get(1).getOwner().getValue()).getNode());

        FilteredTreeTableModel model = new FilteredTreeTableModel(view, List.of("Name"), List.of("name"));
        TreeTablePanel table = new TreeTablePanel(groups, model, new String[0], new Settings3(), false, 100,
                new Settings3(), new Settings3(), new ArrayList<>(), null);
        table.expandAll();
        assertEquals(2, table.getRowCount());

        groups.rebuild(List.of(survey));
        assertEquals(1, groups.getView().getChildren().size());
    }
}
