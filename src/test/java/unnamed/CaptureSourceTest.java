/*
 * Opens the real main window and works its 3D view with a java.awt.Robot, so it needs a display.
 * Clicks on projected screen points must select the shape under them or clear the selection on
 * empty background. A drag and the wheel must change enough pixels of a screen capture. Each test
 * disposes the frame in finally, and sleeps give the view time to handle input and redraw.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.utils.geometry.ColorCube;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;

/** The main window's 3D view, behind the licence check: real clicks pick what its camera shows, drags and the wheel move its camera. */
class CaptureSourceTest {

	@TempDir
	Path dir;

	/**
	 * One Robot per test instance, made through a helper because the constructor throws a checked
	 * exception.
	 */
	private final Robot robot = newRobot();

	private static Robot newRobot() {
		try {
			return new Robot();
		} catch (java.awt.AWTException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the main window and turns its 3D view's camera from (0, -10, 0) to the origin. */
	private static SceneView openMainView() throws Exception {
		// The empty invokeAndWait waits until the startup work already queued on the event thread
		// has run, so the scene exists.
		new App2().runApp(null, null, null);
		SwingUtilities.invokeAndWait(() -> { });
		SceneView view = App.getInstance().getScene();
		SwingUtilities.invokeAndWait(() -> view.getCanvas().lookAt(new DoublePoint3(0, -10, 0), new DoublePoint3(), new DoubleVector3(0, 0, 1)));
		return view;
	}

	private void click(Point at) throws InterruptedException {
		robot.mouseMove(at.x, at.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(500); // the view's event queue hands the click on
	}

	@Test
	void aClickOnAShapePicksItAndOnTheBackgroundPicksNothing() throws Exception {
		SceneView view = openMainView();
		try {
			Campaign campaign = new Campaign("test", dir, false);
			// Two unit spheres at x = 2 and x = -2 are shown through onSelectionChanged; the right
			// one is clicked at its projected centre.
			SphereObject right = new SphereObject(null, campaign), left = new SphereObject(null, campaign);
			right.setCenter(2, 0, 0);
			right.setSize(1, false);
			left.setCenter(-2, 0, 0);
			left.setSize(1, false);
			view.onSelectionChanged(Set.of(right, left), campaign, true);
			AppearanceFactory canvas = view.getCanvas();
			// Screen position = the canvas's screen origin + the pixel from project.
			Point origin = canvas.getLocationOnScreen();
			geom.Point2 onRight = canvas.project(new DoublePoint3(2, 0, 0));

			click(new Point(origin.x + (int) onRight.x, origin.y + (int) onRight.y));
			Hit hit = Session.getInstance().getHit();
			assertNotNull(hit, "the click reaches the view");
			assertSame(right, hit.getSource());
			// The click both sets the hit and selects the sphere.
			assertSame(right, Session.getInstance().getSelectedNode());

			// (5, 5) from the corner is empty background, so the hit and the selection both clear.
			click(new Point(origin.x + 5, origin.y + 5));
			assertNull(Session.getInstance().getHit());
			assertNull(Session.getInstance().getSelectedNode());
		} finally {
			// Disposing the frame lets the next test open a fresh window.
			SwingUtilities.invokeAndWait(() -> App.getInstance().getFrame().dispose());
		}
	}

	@Test
	void aClickOnADrawnCylinderPipeSegmentOrFlatPolygonPicksIt() throws Exception {
		// The campaign is set as the session's last campaign before the shapes are made for it.
		Campaign campaign = new Campaign("site", dir.resolve("site"), false);
		Session.getInstance().setLastCampaign(campaign);
		Cylinder2 pipe = new Cylinder2(null, campaign);
		// A pipe from x = -1 to 1 with radius 0.3 around the origin; the segment lies at z = 2.
		pipe.setEndpoints(new DoublePoint3(-1, 0, 0), new DoublePoint3(1, 0, 0), 0.3);
		Segment3 segment = new Segment3(null, campaign);
		segment.setGeometry(new DoublePoint3(-1, 0, 2), new DoublePoint3(1, 0, 2), 0.3);
		Disc disc = new Disc(null, campaign);
		// The triangle spans z from -2.5 to -1.5; at z = -2 it is 1 wide, so (0, 0, -2) lies
		// inside it.
		disc.setPoints(List.of(new FloatPoint3(-1, 0, -2.5f), new FloatPoint3(1, 0, -2.5f), new FloatPoint3(0, 0, -1.5f)));
		Map<Node7, DoublePoint3> middles = Map.of(pipe, new DoublePoint3(), segment, new DoublePoint3(0, 0, 2), disc, new DoublePoint3(0, 0, -2));
		// The shapes are attached before the view opens, so they are drawn once it is up.
		middles.keySet().forEach(shape -> campaign.getModel().attach(shape, true));
		SceneView view = openMainView();
		try {
			AppearanceFactory canvas = view.getCanvas();
			Point origin = canvas.getLocationOnScreen();
			for (Map.Entry<Node7, DoublePoint3> shape : middles.entrySet()) {
				geom.Point2 at = canvas.project(shape.getValue());
				click(new Point(origin.x + (int) at.x, origin.y + (int) at.y));
				assertSame(shape.getKey(), Session.getInstance().getSelectedNode());
			}
		} finally {
			SwingUtilities.invokeAndWait(() -> App.getInstance().getFrame().dispose());
		}
	}

	private BufferedImage capture(AppearanceFactory canvas) throws InterruptedException {
		Thread.sleep(500); // the canvas draws the new camera
		return robot.createScreenCapture(new Rectangle(canvas.getLocationOnScreen(), canvas.getSize()));
	}

	/**
	 * Counts the pixels whose RGB differs; b must be at least as large as a.
	 */
	private static int differingPixels(BufferedImage a, BufferedImage b) {
		int count = 0;
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					count++;
		return count;
	}

	@Test
	void aDragAndTheWheelMoveThePicture() throws Exception {
		SceneView view = openMainView();
		try {
			BranchGroup shape = new BranchGroup();
			shape.addChild(new ColorCube(0.8));
			AppearanceFactory canvas = view.getCanvas();
			canvas.getRootGroup().addChild(shape);
			Point middle = canvas.getLocationOnScreen();
			// Centre of the canvas in screen coordinates.
			middle.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
			BufferedImage before = capture(canvas);

			robot.mouseMove(middle.x, middle.y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			// Ten steps of 5 pixels with 20 ms pauses give a 50-pixel drag that arrives as a
			// series of moves.
			for (int i = 1; i <= 10; i++) {
				robot.mouseMove(middle.x + 5 * i, middle.y);
				Thread.sleep(20);
			}
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			BufferedImage dragged = capture(canvas);
			// More than 100 changed pixels count as the picture having moved.
			assertTrue(differingPixels(before, dragged) > 100, "the drag turns the camera");

			// A negative wheel amount rolls away from the user, which the message expects to zoom
			// in.
			robot.mouseWheel(-3);
			BufferedImage zoomed = capture(canvas);
			assertTrue(differingPixels(dragged, zoomed) > 100, "the wheel zooms in");
		} finally {
			SwingUtilities.invokeAndWait(() -> App.getInstance().getFrame().dispose());
		}
	}
}
