/*
 * Builds a three-level tree, Site with two floors that each own item rows, and filters it with a
 * case-insensitive contains rule on the name property. The results show that filterTree returns a
 * pruned tree. Matching rows keep their chain of parents, branches with no match are dropped, and
 * a rule that matches nothing gives null. The force flag decides whether a matching parent keeps
 * its items.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FilteredTreeTableModelTest {

    /**
     * A node gets an owner row with the given name and one item row for each extra string.
     */
    private static SceneNode node(String name, String... items) {
        SceneNode node = new SceneNode();
        node.setOwner(new NodeData(Map.of("name", name)));
        for (String item : items) {
            node.addItem(new NodeData(Map.of("name", item)));
        }
        return node;
    }

    /**
     * CONTAINS with INSENSITIVE, so "DOOR" matches "Door".
     */
    private static Command nameContains(String text) {
        return new Command(new FilterRule("name", ValueMatcher.CONTAINS, text, CaseMode.INSENSITIVE));
    }

    private static String name(NodeData row) {
        return (String) row.getProperty("name");
    }

    @Test
    void filterKeepsMatchingRowsWithTheirParentsAndDropsTheRest() {
        SceneNode site = node("Site");
        SceneNode first = node("Floor 1", "Door", "Window");
        SceneNode second = node("Floor 2", "Stairs");
        site.addChild(first);
        site.addChild(second);
        FilteredTreeTableModel model = new FilteredTreeTableModel(site, List.of("Name"), List.of("name"));

        // Only Door matches, so Site keeps just Floor 1, and Floor 1 keeps just Door; Window and
        // Floor 2 are dropped.
        SceneNode doors = model.filterTree(site, nameContains("DOOR"), null, false);
        assertEquals("Site", name(doors.getOwner()));
        assertEquals(1, doors.getChildren().size());
        SceneNode floor = doors.getChildren().get(0);
        assertEquals("Floor 1", name(floor.getOwner()));
        assertEquals(List.of("Door"), floor.getItems().stream().map(FilteredTreeTableModelTest::name).toList());

        // a matching parent keeps its whole subtree only when forced
        SceneNode forced = model.filterTree(site, nameContains("floor 2"), null, true);
        assertEquals(1, forced.getChildren().get(0).getItems().size());
        // Without force the same match keeps Floor 2 but none of its items.
        assertEquals(0, model.filterTree(site, nameContains("floor 2"), null, false).getChildren().get(0).getItems().size());
        // No row contains "roof", so nothing is returned, not even the root.
        assertNull(model.filterTree(site, nameContains("roof"), null, false));
    }
}
