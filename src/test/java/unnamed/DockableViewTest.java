/*
 * Sets up a campaign with two item lists as the session's last campaign and opens a DockableView
 * on a new AppContext5. It then checks that the view's model is the context's own canvas, and that
 * a name filter cuts the canvas from two nodes to one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The dockable list panel shows the nodes of the open campaign in its canvas, narrowed by the filter bar's choices. */
class DockableViewTest {

    @Test
    void theCanvasListsTheCampaignsNodesAndAFilterNarrowsThem() {
        Campaign campaign = new Campaign("site", Path.of("site"), false);
        campaign.getContext().createItemList("north hall");
        campaign.getContext().createItemList("south hall");
        // The campaign is set on the session singleton before the context is built; the test gives
        // the context and view no other handle on it.
        Session.getInstance().setLastCampaign(campaign);
        AppContext5 control = new AppContext5(new App(), null);

        DockableView view = new DockableView(control, new bibliothek.util.Path("list"));
        Canvas2 canvas = view.getModel();
        assertSame(control.getView().getCanvas(), canvas);
        // The model's size is checked only after refresh has filled it.
        canvas.refresh();
        assertEquals(2, canvas.getModel().getSize());

        // The filter asks for "NORTH" in upper case and still keeps "north hall", so in this
        // example the name match does not depend on letter case.
        Settings3 north = new Settings3();
        north.put("name", "NORTH");
        canvas.onSelected(new SettingsHolder(north));
        assertEquals(List.of("north hall"), List.of(canvas.getModel().getElementAt(0).getName()));
        assertEquals(1, canvas.getModel().getSize());
    }
}
