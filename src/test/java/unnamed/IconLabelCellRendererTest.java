/*
 * Checks that the tree cell renderer fills one row from a NodeData. Its first icon label shows the
 * element's preview image, the next label shows the icon looked up for the row's state value, and
 * the text label shows the row's name value. The icon table is nested: the key "state" maps to a
 * table from state values to icons.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTree;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.junit.jupiter.api.Test;

class IconLabelCellRendererTest {

    @Test
    void aRowShowsItsPreviewTheIconOfItsStateAndItsLabel() {
        ImageIcon done = new ImageIcon(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        PropertyData stateIcons = new PropertyData();
        stateIcons.put("done", done);
        PropertyData icons = new PropertyData();
        icons.put("state", stateIcons);
        // The row answers "done" for the state key and "wall" for every other key, including the
        // "name" key read for the label text.
        Evaluator row = new Evaluator() {
            @Override
            public Object evaluate(String key, String... args) {
                return key.equals("state") ? "done" : "wall";
            }
        };
        ElementBuilder element = ElementBuilder.create(null, null, new DefaultContext(), "wall",
                new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), null, null, false, false);
        IconLabelCellRenderer renderer = new IconLabelCellRenderer(icons, List.of("state"), "name", null, 16);

        renderer.getTreeCellRendererComponent(new JTree(), new DefaultMutableTreeTableNode(new NodeData(row, element)),
                false, false, true, 0, false);

        // Label 0 holds the preview image, so the icon looked up for the state appears at label 1.
        assertTrue(renderer.iconLabels.get(0).isVisible() && renderer.iconLabels.get(0).getIcon() != null);
        assertSame(done, renderer.iconLabels.get(1).getIcon());
        assertEquals("wall", renderer.textLabel.getText());
    }
}
