package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The item view moves its camera sideways with a drag, and keeps showing the same part of the scene when resized. */
class SceneViewPanelTest {

    @Test
    void aDragPansTheCameraAndAWiderViewScalesUp() throws Exception {
        SceneViewPanel view = new MainFrame4(new AppContext3()).getView();
        AppearanceFactory canvas = view.getCanvas();
        // Camera state taken before the drag, to measure the pan against.
        Matrix4 before = canvas.getViewMatrix();
        DoubleVector3 dirBefore = new DoubleVector3();
        canvas.getCamera(dirBefore, null, null, null);
        double pixel = canvas.getPixelSize();

        view.dispatch(new Candidate2(view, MouseAction.MOUSE_PRESSED, 10, 10));
        view.dispatch(new Candidate2(view, MouseAction.MOUSE_DRAGGED, 30, 10));

        DoublePoint3 eye = canvas.getCameraPosition(null);
        // The eye's shift projected onto the view's first axis (m00, m10, m20).
        double moved = (eye.x - before.m03) * before.m00 + (eye.y - before.m13) * before.m10 + (eye.z - before.m23) * before.m20;
        // A 20 pixel drag to the right moves the camera 20 pixel sizes to the left, so the scene
        // follows the cursor.
        assertEquals(-20 * pixel, moved, 1e-9);
        DoubleVector3 dir = new DoubleVector3();
        canvas.getCamera(dir, null, null, null);
        // Panning only moves the camera; its direction stays the same.
        assertEquals(0, dir.angle(dirBefore), 1e-9);

        // on the event thread: the resize events that setSize posts must not run the same resize again meanwhile
        SwingUtilities.invokeAndWait(() -> {
            view.setSize(200, 100);
            // The handler is called directly and gets no event.
            view.componentResized(null);
            double scale = canvas.getView().getScreenScale();
            view.setSize(400, 100);
            view.componentResized(null);
            // Width doubled from 200 to 400 doubles the screen scale, so the same part of the
            // scene stays in view.
            assertEquals(2 * scale, canvas.getView().getScreenScale(), 1e-9);
        });
    }
}
