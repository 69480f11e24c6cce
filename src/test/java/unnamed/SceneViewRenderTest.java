package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.utils.geometry.ColorCube;
import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** A 3D view draws what its scene holds: the canvas's root group is live in the canvas's universe. */
class SceneViewRenderTest {

    @Test
    void theViewIsDrawnFromTheCanvasCamera() throws Exception {
        SceneView view = new SceneView(new AppContext3(), PanelMode.AUTOMATIC, true, null);
        BranchGroup shape = new BranchGroup();
        shape.addChild(new ColorCube(0.4));
        // Added under the canvas's root group before the frame is shown.
        view.getCanvas().getRootGroup().addChild(shape);
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(view);
            frame.setSize(300, 300);
            frame.setVisible(true);
        });
        try {
            // Live means the root group is attached to the canvas's universe.
            assertTrue(view.getCanvas().getRootGroup().isLive());
            Robot robot = new Robot();
            Point at = view.getCanvas().getLocationOnScreen();
            int w = view.getCanvas().getWidth(), h = view.getCanvas().getHeight();
            // The window's grey is what an unpainted canvas shows on screen.
            int grey = frame.getContentPane().getBackground().getRGB();
            // the shape in the middle, the view's background beside it (not the window's grey of an unpainted canvas)
            int[] row = middleRow(robot, at, w, h);
            // Rendering happens after the frame is shown, so the screen is polled every 100 ms for
            // up to 10 seconds.
            long end = System.currentTimeMillis() + 10000;
            while ((row[1] == row[0] || row[0] == grey) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                row = middleRow(robot, at, w, h);
            }
            // A background distinct from the window's grey shows that the canvas really painted.
            assertNotEquals(grey, row[0]);
            assertNotEquals(row[0], row[1]);
            int background = row[0];
            // the camera turns from the shape to look along x: the middle of the view shows that background
            view.getCanvas().lookAt(new DoublePoint3(0, -10, 0), new DoublePoint3(10, -10, 0), new DoubleVector3(0, 0, 1));
            end = System.currentTimeMillis() + 10000;
            while (row[1] != background && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                row = middleRow(robot, at, w, h);
            }
            assertEquals(background, row[1]);
        } finally {
            // Disposed on the event thread even when an assertion fails.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** The colours beside the left edge and in the middle of the canvas's middle row, read from one screen capture. */
    private static int[] middleRow(Robot robot, Point at, int w, int h) {
        // A one pixel high strip through the middle; x = 2 lies just inside the left edge.
        BufferedImage image = robot.createScreenCapture(new Rectangle(at.x, at.y + h / 2, w, 1));
        return new int[] {image.getRGB(2, 0), image.getRGB(w / 2, 0)};
    }
}
