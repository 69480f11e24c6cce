package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClickCountTablePanelTest {

    @Test
    void selectingARowSelectsItsItemInTheSession() {
        AppContext3 context = new DefaultContext();
        Session.getInstance().setPanel(new BasePanel(context) {
            @Override
            public void refresh() {
            }
        });
        RowNode row = new RowNode(context, null) { };
        SceneNode root = new SceneNode();
        Controller source = new Controller(context, null) {
            @Override
            public SceneNode buildTree() {
                return root;
            }
        };
        SceneNode child = new SceneNode();
        child.setOwner(new NodeData(new ActionsProvider(source, row)));
        root.addChild(child);
        ClickCountTablePanel table = new ClickCountTablePanel(source, new FilteredTreeTableModel(root, List.of("Name"),
                List.of("name")), new Settings3(), false, 100, new Settings3(), new Settings3(), new ArrayList<>(), null);
        table.expandAll();

        table.setRowSelectionInterval(0, 0);

        assertSame(row, Session.getCurrentSelectedNode());
    }
}
