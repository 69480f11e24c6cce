/*
 * Checks the context menu a search tree table builds for a station row of a campaign. With the
 * model open, the menu holds one action, for the row's single target, and running it sets the
 * row's state to UHD. Once the model is flagged closed and loaded, the menu holds a second action.
 * The first run of that action expands the row and the next run collapses it again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SearchTreeTableTest {

    @Test
    void aStationRowsMenuShowsItsTargetsAndOpensTheRowInAClosedModel() {
        new DefaultContext();
        Campaign campaign = new Campaign("site", null, false);
        Candidate target = new Candidate("scan1.jpg");
        AppState row = new AppState("1", "Station 1", campaign.getContext(), List.of(target), "");
        SearchTreeTable table = new SearchTreeTable(new TreeUtils(null), new FilteredTreeTableModel(new SceneNode(),
                List.of("Name"), List.of("name")), new Settings3(), false, 100, new Settings3(), new Settings3(),
                new ArrayList<>(), null);

        assertEquals(1, actions(table, row).size()); // an open model: only the target
        actions(table, row).get(0).getAction().run();
        assertSame(NodeState.UHD, row.state);

        // Both flags are set before the menu is rebuilt for the row.
        campaign.getModel().setFlag(Document3.FLAG_CLOSED, true);
        campaign.getModel().setFlag(Document3.FLAG_LOADED, true);
        // The menu is built anew on each call, so each run of the second action starts from the
        // row's current expansion.
        actions(table, row).get(1).getAction().run();
        assertTrue(row.isExpanded());
        actions(table, row).get(1).getAction().run();
        assertFalse(row.isExpanded());
    }

    /**
     * Keeps only the ActionProperty entries, in menu order, so indexes 0 and 1 count actions
     * alone. Entries of any other kind are skipped.
     */
    private static List<ActionProperty> actions(SearchTreeTable table, AppState row) {
        List<ActionProperty> actions = new ArrayList<>();
        for (MenuEntry entry : table.createContextMenu(new MenuContext(row, new Point())))
            if (entry instanceof ActionProperty action)
                actions.add(action);
        return actions;
    }
}
