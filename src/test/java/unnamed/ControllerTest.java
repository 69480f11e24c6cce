/*
 * Builds a main window over a campaign holding two named markers and finds its renderer tree table
 * by searching the content pane. It checks that the table shows one row per marker and that
 * selecting a row makes that marker the session's selected node. A third marker is then added and
 * the controller refreshed; the table, which reloads asynchronously, must reach three rows with
 * the new name last.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ControllerTest {

    @Test
    void theModelBrowserShowsOneRowPerNodeOfTheCampaignSelectsItAndReloadsOnRefresh() throws Exception {
        AppContext3 context = new DefaultContext();
        Session.getInstance().setPanel(new PagePanel(context));
        Campaign campaign = new Campaign("site", null, false);
        VertexMarker wall = new VertexMarker(context, campaign);
        VertexMarker roof = new VertexMarker(context, campaign);
        wall.setName("wall");
        roof.setName("roof");
        campaign.getModel().add(wall);
        campaign.getModel().add(roof);
        Session.getInstance().setLastCampaign(campaign);

        MainWindow2 window = new MainWindow2(context, new Settings3(), "", new Settings3());
        try {
            RendererTablePanel table = ComponentSearch.find(window.getContentPane(), RendererTablePanel.class,
                    new ArrayList<>()).get(0);
            table.expandAll();
            assertEquals(2, table.getRowCount());
            // Row 1 is the roof, the second marker added to the model.
            table.setRowSelectionInterval(1, 1);
            assertSame(roof, Session.getCurrentSelectedNode());

            // the column definitions are hidden settings: the test gives the table a name column
            table.setTreeTableModel(new FilteredTreeTableModel(window.controller.getRoot(), List.of("Name"), List.of("name")));
            VertexMarker pipe = new VertexMarker(context, campaign);
            pipe.setName("pipe");
            campaign.getModel().add(pipe);
            window.controller.refresh(pipe);
            // The refresh reaches the table later, so the test waits up to 100 rounds of 50 ms
            // (about five seconds), flushing the event queue each round.
            for (int i = 0; i < 100 && table.getRowCount() != 3; i++) {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> { });
            }
            assertEquals(3, table.getRowCount());
            assertEquals(1, table.getColumnCount());
            // The new marker was added last, so it lands at row index 2, and column 0 is the only,
            // name column.
            assertEquals("pipe", table.getValueAt(2, 0));
        } finally {
            window.dispose();
        }
    }
}
