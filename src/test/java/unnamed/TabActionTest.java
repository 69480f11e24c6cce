/*
 * Builds a Site node with a Floor 1 child holding a Door item, runs a TabAction against a
 * ProjectWindow on that tree, and expects its SearchTreeTable to show the reloaded tree.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TabActionTest {

    @Test
    void tabReloadsTheProjectTreeIntoItsTable() throws Exception {
        SceneNode site = new SceneNode();
        site.setOwner(new NodeData(Map.of("name", "Site")));
        SceneNode floor = new SceneNode();
        floor.setOwner(new NodeData(Map.of("name", "Floor 1")));
        floor.addItem(new NodeData(Map.of("name", "Door")));
        site.addChild(floor);
        SearchTreeTable table = new SearchTreeTable(new TreeUtils(null), new FilteredTreeTableModel(new SceneNode(),
                List.of("Name"), List.of("name")), new Settings3(), false, 100, new Settings3(), new Settings3(),
                new ArrayList<>(), null);
        ProjectWindow window = new ProjectWindow(table, site);

        new TabAction(window, null, "Tab", table).actionPerformed(null);
        // The table fills asynchronously, so the loop polls up to 50 times at 100 ms, about five
        // seconds, until rows appear.
        for (int i = 0; i < 50 && table.getRowCount() == 0; i++)
            Thread.sleep(100);
        // invokeAndWait runs expandAll on the Swing event thread and waits for it, so the count
        // sees the expanded rows.
        SwingUtilities.invokeAndWait(table::expandAll);

        assertEquals(2, table.getRowCount());
    }
}
