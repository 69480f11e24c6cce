/*
 * Checks that an OptionsPanel opened for one node lists that node's siblings in its combo box, and
 * that its second button removes the selected table row together with the matching constraint on
 * the node. The test builds a three-node tree by hand and changes the panel's fields directly. It
 * disposes the panel in a finally block so a failed assertion still closes it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class OptionsPanelTest {

    @Test
    void listsTheSiblingsOfTheNodeAndRemoveTakesTheSelectedEntryOff() {
        ItemGroup3 track = new ItemGroup3(null);
        SceneNode4 root = new SceneNode4(track), node = new SceneNode4(track), other = new SceneNode4(track);
        node.setName("crane");
        other.setName("truck");
        // Each child gets both its parent link and a place in the root's child list, so the tree
        // can be walked either way.
        for (SceneNode4 child : new SceneNode4[] { node, other }) {
            child.setParent(root);
            root.getChildren().add(child);
        }

        OptionsPanel panel = new OptionsPanel("Links", null, node);
        try {
            // The node itself is left out, so the only sibling listed is "truck".
            assertEquals(1, panel.itemCombo.getItemCount());
            assertSame(other, panel.getAccountsByName().get(panel.itemCombo.getItemAt(0)));

            Child entry = new Child("1", "lift", other, true, null, null, 0L, false, 0L, 1000L);
            node.getConstraints().add(entry);
            // This row matches the constraint added above, so the removal can be checked on both
            // the node and the table.
            panel.tableModel.addRow(new Object[] { "1", "lift", "truck" });
            panel.table.setRowSelectionInterval(0, 0);
            ((JButton) panel.buttonPanel.getComponent(1)).doClick();

            assertTrue(node.getConstraints().isEmpty());
            assertEquals(0, panel.tableModel.getRowCount());
        } finally {
            panel.dispose();
        }
    }
}
