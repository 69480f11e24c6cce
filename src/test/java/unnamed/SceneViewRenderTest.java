package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;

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
        view.getCanvas().getRootGroup().addChild(shape);
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(view);
            frame.setSize(300, 300);
            frame.setVisible(true);
        });
        try {
            assertTrue(view.getCanvas().getRootGroup().isLive());
            Robot robot = new Robot();
            Point at = view.getCanvas().getLocationOnScreen();
            int w = view.getCanvas().getWidth(), h = view.getCanvas().getHeight();
            long end = System.currentTimeMillis() + 10000;
            while (robot.getPixelColor(at.x + w / 2, at.y + h / 2).equals(robot.getPixelColor(at.x + 2, at.y + h / 2))
                    && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            // the shape in the middle, the background beside it
            assertNotEquals(robot.getPixelColor(at.x + 2, at.y + h / 2), robot.getPixelColor(at.x + w / 2, at.y + h / 2));
            // the camera turns from the shape to look along x: the middle of the view shows the background
            view.getCanvas().lookAt(new DoublePoint3(0, -10, 0), new DoublePoint3(10, -10, 0), new DoubleVector3(0, 0, 1));
            end = System.currentTimeMillis() + 10000;
            while (!robot.getPixelColor(at.x + w / 2, at.y + h / 2).equals(robot.getPixelColor(at.x + 2, at.y + h / 2))
                    && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertEquals(robot.getPixelColor(at.x + 2, at.y + h / 2), robot.getPixelColor(at.x + w / 2, at.y + h / 2));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
