/*
 * Builds a library whose root holds a selected document and a pipe, then takes the first row of a
 * NodeTreeModel over one ItemGroup2. It checks that a MenuContext on the diagram of that row's
 * node has a provider offering at least one item.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class Node7Test {

    @Test
    void aGroupsTabRowOffersTheMenuOfItsDiagramNode() {
        AppContext3 context = new DefaultContext();
        Session.getInstance().setPanel(new PagePanel(context));
        Document3 root = new Library(context, null).getRoot();
        Document3 current = new Document3(context);
        root.addChild(current);
        Session.getInstance().selectArchive(current);
        Cylinder pipe = new Cylinder(context, null);
        pipe.setParentNode(root, false, false);
        NodeTreeModel groups = new NodeTreeModel(null, null, List.of(new ItemGroup2(null, pipe)));
        // The row is reached through the view's first child, whose owner's value is the
        // TreeNode12.
        TreeNode12 row = (TreeNode12) groups.getView().getChildren().get(0).getOwner().getValue();

        // as TreeTablePanel.mousePressed opens the row's menu
        MenuContext menu = new MenuContext(null, row.getNode().getDiagram(), 0, 0);

        assertFalse(menu.getProvider().getItems(menu).isEmpty());
    }
}
