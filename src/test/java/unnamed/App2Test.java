package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Behind the licence check the start opens the main window at its own size, as the running application's frame; its
 * 3D view shows the current campaign.
 */
class App2Test {

    @Test
    void runAppShowsTheMainWindowAtItsSizeWithItsToolBarPanelAnd3DView() throws Exception {
        assertEquals(ExitCode.SUCCESS, new App2().runApp(null, null, null));
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        BaseWindow window = app.getController().getMainWindow();
        try {
            assertTrue(window.isShowing());
            assertEquals(window.getPreferredSize(), window.getSize());
            Container content = window.getContentPane();
            BorderLayout layout = (BorderLayout) content.getLayout();
            assertTrue(layout.getLayoutComponent(BorderLayout.NORTH) instanceof ViewToolBar);
            assertTrue(layout.getLayoutComponent(BorderLayout.CENTER).getWidth() > 100);
            assertSame(window, app.getFrame());
            assertSame(layout.getLayoutComponent(BorderLayout.SOUTH), app.getScene());
            assertTrue(app.has3DView());
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
        }
    }

    @Test
    void theMainViewShowsTheCurrentCampaignsShapesAndFollowsItsChanges() throws Exception {
        Campaign campaign = new Campaign("site", Path.of("site"), false);
        Session.getInstance().setLastCampaign(campaign);
        SphereObject first = new SphereObject(null, campaign), second = new SphereObject(null, campaign);
        campaign.getModel().attach(first, true);
        campaign.getModel().attach(second, true);
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        try {
            assertSame(app.getScene(), app.getSceneView()); // no model browser: the main view serves the menus
            NodeView shown = app.getViewManager().getItem(campaign);
            assertTrue(shown.contains(first) && shown.contains(second));

            SphereObject added = new SphereObject(null, campaign);
            campaign.getRecorder().record(ChangeKind.ITEM_ADDED, null, false, added);
            assertTrue(shown.contains(added));
            first.set3DVisible(false, true);
            assertFalse(shown.contains(first));
        } finally {
            SwingUtilities.invokeAndWait(app.getFrame()::dispose);
        }
    }
}
