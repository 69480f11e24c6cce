/*
 * Starts the whole application through App2.runApp and inspects the window it opens: its layout,
 * the frame and scene the App instance reports, and what the 3D view draws. Most tests set the
 * session's last campaign first, wait on the event queue with an empty invokeAndWait and dispose
 * the frame in a finally block. Drawing is judged from screen captures polled every 200 ms up to
 * 50 times.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import geom.DoublePoint3;

/**
 * Behind the licence check the start opens the main window at its own size, as the running application's frame; its
 * 3D view shows the current campaign.
 */
class App2Test {

    @Test
    void runAppShowsTheMainWindowAtItsSizeWithItsSidePanelToolBarPanelAnd3DView() throws Exception {
        // The empty invokeAndWait returns only after the event queue has run what was posted
        // before it, so the window is in place for the checks.
        assertEquals(ExitCode.SUCCESS, new App2().runApp(null, null, null));
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        BaseWindow window = app.getController().getMainWindow();
        try {
            assertTrue(window.isShowing());
            // The window is shown at exactly its preferred size.
            assertEquals(window.getPreferredSize(), window.getSize());
            JSplitPane split = (JSplitPane) ((BorderLayout) window.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
            assertTrue(split.getLeftComponent().getWidth() > 100); // the side panel beside the tool bar, main panel and 3D view
            BorderLayout layout = (BorderLayout) ((Container) split.getRightComponent()).getLayout();
            assertTrue(layout.getLayoutComponent(BorderLayout.NORTH) instanceof ViewToolBar);
            assertTrue(layout.getLayoutComponent(BorderLayout.CENTER).getWidth() > 100);
            assertSame(window, app.getFrame());
            // The 3D scene sits at the south of the right part, and the App reports that same
            // component as its scene.
            assertSame(layout.getLayoutComponent(BorderLayout.SOUTH), app.getScene());
            assertTrue(app.has3DView());
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
        }
    }

    @Test
    void theMainViewShowsTheCurrentCampaignsShapesAndFollowsItsChanges() throws Exception {
        // The campaign is made the session's last one before the start, since the main view shows
        // the current campaign.
        Campaign campaign = new Campaign("site", Path.of("site"), false);
        Session.getInstance().setLastCampaign(campaign);
        SphereObject first = new SphereObject(null, campaign), second = new SphereObject(null, campaign);
        // Both spheres are attached before runApp, so they must be shown from the start.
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
            // Recording an ITEM_ADDED change is enough for the view to contain the new sphere,
            // with no further call.
            campaign.getRecorder().record(ChangeKind.ITEM_ADDED, null, false, added);
            assertTrue(shown.contains(added));
            // Hiding a shape in 3D takes it out of the shown view.
            first.set3DVisible(false, true);
            assertFalse(shown.contains(first));
        } finally {
            SwingUtilities.invokeAndWait(app.getFrame()::dispose);
        }
    }

    @TempDir
    Path dir;

    @Test
    void theMainViewDrawsEveryTileOfTheCurrentCampaignsCloud() throws Exception {
        new AppContext3();
        // Six is every point: three in each of the two tiles.
        assertEquals(6, pointsDrawnOfTwoTileCloud(dir));
    }

    /**
     * Runs the program on a campaign whose cloud holds two tiles, three points each (converted into the campaign's tree
     * folder as an import converts them), fits its main view to them and answers how many points it draws (waiting up
     * to ten seconds for all six); the window is closed again.
     */
    static int pointsDrawnOfTwoTileCloud(Path dir) throws Exception {
        Campaign campaign = new Campaign("site", dir.resolve("site"), false);
        // The index saved by ProgressiveWriterTest.savedIndex is written into the campaign's tree
        // folder before the start.
        new ProgressiveWriter(ProgressiveWriterTest.savedIndex(dir.resolve("index")), Path.of(campaign.getTreeFolder())).run();
        Session.getInstance().setLastCampaign(campaign);
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        AppearanceFactory canvas = ((SceneView) app.getScene()).getCanvas();
        try {
            // Fits the view to the cloud's bounding box on the event thread so all its points can
            // appear on screen.
            SwingUtilities.invokeAndWait(() -> canvas.fitView(campaign.getConverter().getShape().getBoundingBox(), null, true));
            int points = 0;
            // Stops once exactly six points are counted; otherwise the last count after 50 tries
            // is returned.
            for (int tries = 0; tries < 50 && points != 6; tries++) {
                Thread.sleep(200);
                points = pointsDrawn(canvas);
            }
            return points;
        } finally {
            SwingUtilities.invokeAndWait(app.getFrame()::dispose);
        }
    }

    @Test
    void theMainViewDrawsBothTilesOfAHalfMillionPointCloud() throws Exception {
        new AppContext3();
        Campaign campaign = new Campaign("site", dir.resolve("site"), false);
        RunSettings settings = RunSettings.defaults();
        settings.basePath = dir.resolve("index");
        // The root covers the cube from 0 to 4 and its child the lower octant from 0 to 2 at child
        // index 0; paths and parent links are set by hand before filling.
        ImportTask tree = new ImportTask(new BoundingBox2(new DoublePoint3(0, 0, 0), new DoublePoint3(4, 4, 4)), settings);
        Node8 root = (Node8) tree.getShape();
        Node8 child = tree.createOutput(new BoundingBox2(new DoublePoint3(0, 0, 0), new DoublePoint3(2, 2, 2)));
        root.setPath(settings.basePath.resolve("root.bin"));
        child.setPath(settings.basePath.resolve("root0.bin"));
        root.setChild(0, child);
        child.setParent(root);
        // 300 000 points spread through the root's box and 200 000 through the child's, half a
        // million together.
        fill(root, settings.tree, 300_000, 4);
        fill(child, settings.tree, 200_000, 2);
        // The index is saved and loaded back from disk, so the writer below works from a loaded
        // index.
        Document2<ImportTask> index = new Document2<>(ImportTask.class, settings.basePath, settings);
        index.setResult(tree);
        index.save();
        index = new Document2<>(ImportTask.class, settings.basePath);
        index.load();
        new ProgressiveWriter(index, Path.of(campaign.getTreeFolder())).run();
        Session.getInstance().setLastCampaign(campaign);
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        try {
            ConverterBase cloud = campaign.getConverter();
            Scene scene = app.getViewManager().getOverlay().getScene();
            // Waits up to ten seconds until the child tile has a branch in the overlay scene; then
            // both root and child must have one.
            for (int tries = 0; tries < 50 && cloud.getShape().getChild(0).findBranch(cloud.getItem(), scene) == null; tries++) {
                Thread.sleep(200);
            }
            assertTrue(cloud.getShape().findBranch(cloud.getItem(), scene) != null);
            assertTrue(cloud.getShape().getChild(0).findBranch(cloud.getItem(), scene) != null);
        } finally {
            SwingUtilities.invokeAndWait(app.getFrame()::dispose);
        }
    }

    /** Stores the count of points, spread through the box from the origin to (edge, edge, edge), in the node. */
    private static void fill(Node8 node, Sizer layout, int count, double edge) throws Exception {
        // One stride per point, in FileFormat.byteOrder.
        ByteBuffer bytes = ByteBuffer.allocate(count * layout.getStride()).order(FileFormat.byteOrder);
        for (int i = 0; i < count; i++) {
            MutableBasePoint point = new MutableBasePoint();
            // x rises evenly from 0 toward edge, while y and z use i * 7 and i * 13 modulo count
            // to scatter the points; for count 4 and edge 4, i = 1 gives (1, 3, 1).
            point.setPosition((float) (edge * i / count), (float) (edge * (i * 7 % count) / count), (float) (edge * (i * 13 % count) / count));
            layout.write(bytes, point);
        }
        node.addPending(bytes.array());
        node.load();
    }

    @ParameterizedTest
    @ValueSource(strings = { "cylinder", "segment", "box", "disc" })
    void theMainViewDrawsTheCurrentCampaignsSolidShapes(String kind) throws Exception {
        Campaign campaign = new Campaign("site", Path.of("site"), false);
        Session.getInstance().setLastCampaign(campaign);
        // Every shape is built around the segment from -1 to 1 on x with radius 0.3, or the cube
        // from -1 to 1; only the one named by kind is attached.
        geom.DoublePoint3 start = new geom.DoublePoint3(-1, 0, 0), end = new geom.DoublePoint3(1, 0, 0);
        Cylinder2 pipe = new Cylinder2(null, campaign);
        pipe.setEndpoints(start, end, 0.3);
        Segment3 segment = new Segment3(null, campaign);
        segment.setGeometry(start, end, 0.3);
        Analysis box = new Analysis(null, campaign);
        box.setBounds(new Transform(), -1, -1, -1, 1, 1, 1);
        Disc disc = new Disc(null, campaign);
        disc.setPoints(List.of(new geom.FloatPoint3(0, 0, 0), new geom.FloatPoint3(1, 0, 0), new geom.FloatPoint3(0, 1, 0)));
        // Any other string falls to the disc; the value source passes only the four names.
        Node7 shape = switch (kind) { case "cylinder" -> pipe; case "segment" -> segment; case "box" -> box; default -> disc; };
        campaign.getModel().attach(shape, true);
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        AppearanceFactory canvas = ((SceneView) app.getScene()).getCanvas();
        try {
            SwingUtilities.invokeAndWait(canvas::fitView);
            int drawn = 0;
            // At least 1000 differing pixels count as the shape drawn.
            for (int tries = 0; tries < 50 && drawn < 1000; tries++) {
                Thread.sleep(200);
                drawn = pointsDrawn(canvas);
            }
            assertTrue(drawn >= 1000, drawn + " pixels drawn");
        } finally {
            SwingUtilities.invokeAndWait(app.getFrame()::dispose);
        }
    }

    /** The pixels of the canvas unlike the rest of their row (the background is a top-to-bottom gradient). */
    static int pointsDrawn(AppearanceFactory canvas) throws Exception {
        Point at = canvas.getLocationOnScreen();
        // Captures the canvas's area of the real screen, so the window must be visible and
        // uncovered for the count to mean anything.
        BufferedImage image = new Robot().createScreenCapture(new Rectangle(at.x, at.y, canvas.getWidth(), canvas.getHeight()));
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            // The first pixel of each row stands for its background; since the gradient changes
            // only from row to row, every other pixel unlike it is counted as drawn.
            int background = image.getRGB(0, y);
            for (int x = 0; x < image.getWidth(); x++) {
                count += image.getRGB(x, y) != background ? 1 : 0;
            }
        }
        return count;
    }
}
