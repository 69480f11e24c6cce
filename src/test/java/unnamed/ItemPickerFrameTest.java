/*
 * Builds a track with two named scene nodes and opens the links frame on one of them. Pressing the
 * first footer button should attach that node under the other node and hide the frame.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class ItemPickerFrameTest {

    @Test
    void createAttachesTheNodeToTheChosenNodeOfItsTrack() {
        ItemGroup3 track = new ItemGroup3(null);
        SceneNode4 node = new SceneNode4(track), other = new SceneNode4(track);
        node.setName("crane");
        other.setName("truck");
        track.addChild(node);
        track.addChild(other);
        // Each node's item is its own track, so the track's children are the nodes it can be
        // linked to; "truck" is the only one besides the node itself.
        node.setItem(track);

        ItemPickerFrame frame = new ItemPickerFrame("Links", null, node);
        try {
            assertEquals(0, frame.table.getRowCount(), "the node has no linked items yet");
            // The content pane's child at index 2 is cast to the footer panel, and its first child
            // to the create button, so a change in layout order breaks these casts.
            JPanel footer = (JPanel) frame.getContentPane().getComponent(2);
            ((JButton) footer.getComponent(0)).doClick();

            assertTrue(other.getChildren().contains(node));
            assertFalse(frame.isVisible());
        } finally {
            frame.dispose();
        }
    }
}
