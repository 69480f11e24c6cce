package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ContextMenuBuilderTest {

    @Test
    void aViewsInfoSubmenuShowsHowMuchTheCampaignsShownNodesHold() throws Exception {
        DefaultContext context = new DefaultContext();
        context.frame = new JFrame();
        Scene3DView scene = new Scene3DView(new AppearanceFactory(null));
        context.setViewManager(scene);
        Campaign campaign = new Campaign("site", Path.of("site"), false);
        Session.getInstance().setLastCampaign(campaign);
        Node7 node = new SphereObject(null, null);
        node.appendItem(new MapObject());
        node.appendItem(new MapObject());
        scene.getView(campaign).add(node, false);
        CaptureSource view = new CaptureSource(context, false, false, Measure2.VIEW3D) { };

        List<MenuEntry> entries = context.getMenuProvider().buildSelectionMenu(new MenuContext(view, node));
        CompletableFuture<Object> shown = CompletableFuture.supplyAsync(() -> {
            while (true) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog dialog && dialog.isShowing()
                            && dialog.getContentPane().getComponentCount() > 0
                            && dialog.getContentPane().getComponent(0) instanceof JOptionPane pane) {
                        Object message = pane.getMessage();
                        SwingUtilities.invokeLater(dialog::dispose);
                        return message;
                    }
                }
                Thread.onSpinWait();
            }
        });
        ((Menu) entries.get(0)).getEntries().get(1).getAction().run(); // label, total size

        assertEquals("2", shown.get(10, TimeUnit.SECONDS));
        context.frame = null;
    }
}
