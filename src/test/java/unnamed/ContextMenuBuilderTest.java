/*
 * Two end-to-end tests start the whole application on a campaign whose model holds one sphere
 * node, then work with the selection context menu built for that node. The first runs the second
 * entry of the first submenu on the event thread and polls the open windows for an option-pane
 * dialog. It expects the dialog's message to be "2", matching the two items appended to the node.
 * The second test only builds the menu and closes the frame, then checks that a two-tile cloud
 * opened in a later run still draws all of its points.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContextMenuBuilderTest {

    @Test
    void aViewsInfoSubmenuShowsHowMuchTheCampaignsShownNodesHold() throws Exception {
        Campaign campaign = new Campaign("site", Path.of("site"), false);
        Session.getInstance().setLastCampaign(campaign);
        Node7 node = new SphereObject(null, campaign);
        node.appendItem(new MapObject());
        node.appendItem(new MapObject());
        campaign.getModel().attach(node, true);
        new App2().runApp(null, null, null); // the running application, its main view showing the campaign
        // An empty task passed to invokeAndWait returns only after every event queued before it
        // has run, so anything runApp queued on the event thread is done before the instance and
        // its frame are read.
        SwingUtilities.invokeAndWait(() -> { });
        App context = App.getInstance();

        List<MenuEntry> entries = context.getMenuProvider().buildSelectionMenu(new MenuContext(context.getScene(), node));
        // label, total size: run on the event thread as a click runs it; its dialog is looked for there too
        SwingUtilities.invokeLater(((Menu) entries.get(0)).getEntries().get(1).getAction());
        Object[] shown = new Object[1];
        // The dialog opens asynchronously from the queued action, so the event thread is polled
        // for up to ten seconds and the loop stops as soon as a message has been captured.
        for (long end = System.currentTimeMillis() + 10000; shown[0] == null && System.currentTimeMillis() < end; ) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog dialog && dialog.isShowing()
                            && dialog.getContentPane().getComponentCount() > 0
                            && dialog.getContentPane().getComponent(0) instanceof JOptionPane pane) {
                        shown[0] = pane.getMessage();
                        // The found dialog is disposed so that it does not stay open and block the
                        // event thread or later tests.
                        dialog.dispose();
                    }
                }
            });
        }

        assertEquals("2", shown[0]);
        SwingUtilities.invokeAndWait(context.getFrame()::dispose);
    }

    @Test
    void aCloudOpenedAfterAViewsRightClickMenuIsDrawnWhole(@TempDir Path dir) throws Exception {
        new AppContext3();
        Campaign first = new Campaign("first", dir.resolve("first"), false);
        Session.getInstance().setLastCampaign(first);
        Node7 node = new SphereObject(null, first);
        first.getModel().attach(node, true);
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App context = App.getInstance();
        // The returned entries are discarded; the menu is built on the event thread only for
        // whatever building it does to the running application before the frame closes.
        SwingUtilities.invokeAndWait(() -> context.getMenuProvider().buildSelectionMenu(new MenuContext(context.getScene(), node)));
        SwingUtilities.invokeAndWait(context.getFrame()::dispose);

        // two tiles, three points each, opened in the next run
        assertEquals(6, App2Test.pointsDrawnOfTwoTileCloud(dir));
    }
}
