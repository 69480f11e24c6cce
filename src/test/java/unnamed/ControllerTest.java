package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ControllerTest {

    @Test
    void theModelBrowserShowsOneRowPerNodeOfTheCampaignAndSelectsIt() {
        AppContext3 context = new DefaultContext();
        Session.getInstance().setPanel(new BasePanel(context) {
            @Override
            public void refresh() {
            }
        });
        Campaign campaign = new Campaign("site", null, false);
        VertexMarker wall = new VertexMarker(context, campaign);
        VertexMarker roof = new VertexMarker(context, campaign);
        campaign.getModel().add(wall);
        campaign.getModel().add(roof);
        Session.getInstance().setLastCampaign(campaign);

        MainWindow2 window = new MainWindow2(context, new Settings3(), "", new Settings3());
        try {
            RendererTablePanel table = ComponentSearch.find(window.getContentPane(), RendererTablePanel.class,
                    new ArrayList<>()).get(0);
            table.expandAll();
            assertEquals(2, table.getRowCount());

            table.setRowSelectionInterval(1, 1);
            assertSame(roof, Session.getCurrentSelectedNode());
        } finally {
            window.dispose();
        }
    }
}
