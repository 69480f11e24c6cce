/*
 * Starts the whole application with App2.runApp, flushes the event queue, and builds context menus
 * for documents or shapes through ContextMenu.buildMenus or a document's getItems. The tests then
 * run the LOCATE, SHOW, HIDE and ISOLATE submenus. Most of them run the entries' actions directly.
 * One opens the real popup with a robot right-click and clicks its Swing items. After each step,
 * the tests check the camera pivot or the campaign's NodeView. The later tests register a campaign
 * as the session's last campaign before the app starts, and every test disposes the window in
 * finally, even when an assertion fails.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import geom.DoublePoint3;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** In the running application (its main window open) two documents get the view submenus; they act on the main view. */
class ContextMenuTest {

    @Test
    void twoDocumentsOfTheRunningAppGetTheViewSubmenus() throws Exception {
        new App2().runApp(null, null, null);
        // An empty invokeAndWait returns only after the events already queued by runApp have run,
        // so the main window exists before App.getInstance is used.
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        try {
            Document3 first = new Document3(app);
            List<MenuEntry> menus = new ArrayList<>();
            assertTrue(ContextMenu.buildMenus(menus, List.of(first, new Document3(app)), new MenuContext(null, first), null));
            // Only the Menu entries are compared, and they must appear in exactly this order;
            // plain action entries are filtered out.
            assertEquals(List.of("LOCATE", "SHOW", "HIDE", "ISOLATE"),
                    menus.stream().filter(Menu.class::isInstance).map(MenuEntry::getLabel).toList());
            List<MenuEntry> noContext = new ArrayList<>(); // no menu context: they act on the main view too
            assertTrue(ContextMenu.buildMenus(noContext, List.of(first, new Document3(app)), null, null));
            assertEquals(List.of("LOCATE", "SHOW", "HIDE", "ISOLATE"),
                    noContext.stream().filter(Menu.class::isInstance).map(MenuEntry::getLabel).toList());
        } finally {
            SwingUtilities.invokeAndWait(app.getController().getMainWindow()::dispose);
        }
    }

    @Test
    void aRightClickOnTwoPickedShapesInTheMainViewLocatesHidesAndIsolatesThem() throws Exception {
        Campaign campaign = new Campaign("site", Path.of("site"), false);
        Session.getInstance().setLastCampaign(campaign);
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        SceneView view = app.getScene();
        try {
            // Two unit-radius spheres centred at x 8 and x 12 are attached to the campaign's
            // model.
            SphereObject left = sphereAt(8, campaign), right = sphereAt(12, campaign);
            campaign.getRecorder().record(ChangeKind.ITEM_ADDED, null, false, left, right);
            Session.getInstance().selectArchives(List.of(left, right), true, null); // both picked
            Point corner = view.getLocationOnScreen();
            Robot robot = new Robot();
            // The robot right-clicks the centre of the scene view on screen and waits for the
            // event queue to settle before looking for the popup.
            robot.mouseMove(corner.x + view.getWidth() / 2, corner.y + view.getHeight() / 2);
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            robot.waitForIdle();
            // Polls up to 50 times at 100 ms, about five seconds, until a popup appears in the
            // menu selection path.
            for (int tries = 0; tries < 50 && MenuSelectionManager.defaultManager().getSelectedPath().length == 0; tries++)
                Thread.sleep(100);
            // The first element of the selected path is the popup that the right-click opened.
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            NodeView shown = app.getViewManager().getItem(campaign);

            run(menu, "LOCATE");
            // LOCATE puts the pivot at (10, 0, 0), midway between the sphere centres 8 and 12.
            assertEquals(0, view.getCamera().getPivot().distance(new DoublePoint3(10, 0, 0)), 1e-6);
            run(menu, "HIDE");
            // After HIDE, neither picked sphere is in the campaign's node view.
            assertFalse(shown.contains(left) || shown.contains(right));
            run(menu, "ISOLATE");
            // ISOLATE brings both spheres back into view.
            assertTrue(shown.contains(left) && shown.contains(right));
        } finally {
            SwingUtilities.invokeAndWait(app.getFrame()::dispose);
        }
    }

    @Test
    void aDocumentsHideShowAndIsolateEntriesActOnItsShapesInTheMainView() throws Exception {
        Campaign campaign = new Campaign("site", Path.of("site"), false);
        Session.getInstance().setLastCampaign(campaign);
        Document3 document = new Document3();
        campaign.getModel().addDocument(document, false);
        // The pipe runs along x from -1 to 1 with radius 0.3 and belongs to the document. The
        // sphere at x 4 is attached to the campaign's model only, so it lies outside the document.
        Cylinder2 pipe = new Cylinder2(null, campaign);
        pipe.setEndpoints(new DoublePoint3(-1, 0, 0), new DoublePoint3(1, 0, 0), 0.3);
        document.attach(pipe, true);
        SphereObject outside = sphereAt(4, campaign);
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        try {
            NodeView shown = app.getViewManager().getItem(campaign);
            Session.getInstance().selectArchive(pipe); // the document's menu is built with its item selected
            // The menu is built with the scene as its view, so its entries act on the main view.
            List<MenuEntry> menu = new ArrayList<>(document.getItems(new MenuContext(app.getScene(), document)));

            run(menu, "HIDE");
            assertFalse(shown.contains(pipe));
            // HIDE touched only the document's pipe; the outside sphere stays shown.
            assertTrue(shown.contains(outside));
            run(menu, "SHOW");
            assertTrue(shown.contains(pipe));
            run(menu, "ISOLATE");
            assertTrue(shown.contains(pipe));
            // ISOLATE keeps the pipe and removes the sphere that is not in the document.
            assertFalse(shown.contains(outside));
        } finally {
            SwingUtilities.invokeAndWait(app.getFrame()::dispose);
        }
    }

    @Test
    void locateCentresOnADrawnCylinderAndFramesItWithAPipeSegment() throws Exception {
        Campaign campaign = new Campaign("site", Path.of("site"), false);
        Session.getInstance().setLastCampaign(campaign);
        Cylinder2 pipe = new Cylinder2(null, campaign);
        // The pipe's ends are (-1, -1.5, 0) and (1, -1.5, 0), so its centre is (0, -1.5, 0).
        pipe.setEndpoints(new DoublePoint3(-1, -1.5, 0), new DoublePoint3(1, -1.5, 0), 0.3);
        Segment3 segment = new Segment3(null, campaign);
        // The segment runs along x from 8 to 10, away from the pipe, so framing both needs a wider
        // view.
        segment.setGeometry(new DoublePoint3(8, 0, 0), new DoublePoint3(10, 0, 0), 0.3);
        campaign.getModel().attach(pipe, true);
        campaign.getModel().attach(segment, true);
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        AppearanceFactory canvas = app.getScene().getCanvas();
        try {
            run(locate(List.of(pipe), app), "LOCATE");
            // Locating the pipe alone moves the pivot to the pipe's centre.
            assertEquals(0, canvas.getPivot().distance(new DoublePoint3(0, -1.5, 0)), 1e-6);
            run(locate(List.of(pipe, segment), app), "LOCATE");
            // After locating both shapes, each of the four endpoints must project strictly inside
            // the canvas, so the view spans x from -1 to 10.
            for (DoublePoint3 end : List.of(pipe.getEndpoint(0, false), pipe.getEndpoint(1, false), segment.getEndPoint(0, true),
                    segment.getEndPoint(1, true))) {
                geom.Point2 at = canvas.project(end);
                assertTrue(at.x > 0 && at.x < canvas.getWidth() && at.y > 0 && at.y < canvas.getHeight(), end + " in view");
            }
        } finally {
            SwingUtilities.invokeAndWait(app.getFrame()::dispose);
        }
    }

    private static List<MenuEntry> locate(List<Archive> shapes, App app) {
        List<MenuEntry> menu = new ArrayList<>();
        // The menu context pairs the scene with an ActionHandler made from an empty list, and the
        // shapes are handed to buildMenus directly.
        ContextMenu.buildMenus(menu, shapes, new MenuContext(app.getScene(), ActionHandler.create(List.of())), null);
        return menu;
    }

    /** Runs every entry of the submenu of that label. */
    private static void run(List<MenuEntry> menu, String label) throws Exception {
        // Runs on the event thread. Every entry of a matching submenu is cast to ActionProperty,
        // so a submenu holding any other kind of entry makes this throw.
        SwingUtilities.invokeAndWait(() -> menu.stream().filter(entry -> entry instanceof Menu && label.equals(entry.getLabel()))
                .flatMap(entry -> ((Menu) entry).getEntries().stream())
                .forEach(entry -> ((ActionProperty) entry).getAction().run()));
    }

    private static SphereObject sphereAt(float x, Campaign campaign) {
        SphereObject sphere = new SphereObject(null, campaign);
        // Each sphere has radius 1 and is centred on the x axis at the given x before it is
        // attached to the campaign's model.
        sphere.setCenter(x, 0, 0);
        sphere.setRadius(1, false);
        campaign.getModel().attach(sphere, true);
        return sphere;
    }

    /** Clicks every item of the menu's submenu of that label. */
    private static void run(JPopupMenu menu, String label) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Component entry : menu.getComponents()) {
                // Only JMenu components whose text equals the label are opened; doClick on each
                // item fires its action listeners as a real click would.
                if (entry instanceof JMenu submenu && label.equals(submenu.getText())) {
                    for (int i = 0; i < submenu.getItemCount(); i++) {
                        submenu.getItem(i).doClick();
                    }
                }
            }
        });
    }
}
