/*
 * Tests that the renderer, which reuses one valueLabel for every row, resets it when the next
 * row's data lacks the key column "name".
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import javax.swing.JTree;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.junit.jupiter.api.Test;

class LabeledTreeCellRendererTest {

    @Test
    void aRowWithoutTheKeyValueDoesNotShowThePreviousRowsValue() {
        LabeledTreeCellRenderer renderer = new LabeledTreeCellRenderer(List.of(), "name", 100, 16);
        JTree tree = new JTree();
        renderer.getTreeCellRendererComponent(tree,
                new DefaultMutableTreeTableNode(new NodeData(Map.of("name", "walk"))), false, false, true, 0, false);
        assertEquals("walk", renderer.valueLabel.getText());
        renderer.getTreeCellRendererComponent(tree,
                new DefaultMutableTreeTableNode(new NodeData(Map.of())), false, false, true, 1, false);
        // A single space replaces "walk" when the row has no value for the key.
        assertEquals(" ", renderer.valueLabel.getText());
    }
}
