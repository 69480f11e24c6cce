/*
 * Checks the mouse handling on the panel's view transform. Fitting scales a 100 by 50 image to a
 * 200 by 100 panel, and a wheel step zooms while keeping the image point under the pointer fixed.
 * A drag shifts the translation by the pointer's movement, and the release then tells the view
 * listener once.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Image viewer: the wheel zooms about the pointer, a drag pans, and a click tells the view listeners. */
class ImagePanelTest {

    @Test
    void wheelZoomsAboutThePointerDragPansAndClickTellsListeners() throws Exception {
        ImagePanel panel = new ImagePanel(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB), "", "");
        panel.setSize(200, 100);
        panel.fitToWindow();
        // Fitting 100 by 50 into 200 by 100 gives a scale of 2.
        assertEquals(2.0, panel.getTransform().getScaleX(), 1e-9);

        // The image point under (60, 30) is taken before the zoom, so the check below can show it
        // maps back to the same screen point afterwards.
        Point2D imageUnderPointer = panel.getTransform().inverseTransform(new Point2D.Double(60, 30), null);
        panel.mouseWheelMoved(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0L, 0, 60, 30, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        // One wheel notch with a rotation of -1 multiplies the scale by 10/9, which gives about
        // 2.222.
        assertEquals(2.0 * 10 / 9, panel.getTransform().getScaleX(), 1e-9);
        Point2D after = panel.getTransform().transform(imageUnderPointer, null);
        assertEquals(60, after.getX(), 1e-6);
        assertEquals(30, after.getY(), 1e-6);

        List<SourceHolder> told = new ArrayList<>();
        panel.addViewListener(told::add);
        double tx = panel.getTransform().getTranslateX();
        panel.mousePressed(mouse(panel, MouseEvent.MOUSE_PRESSED, 10, 10));
        panel.mouseDragged(mouse(panel, MouseEvent.MOUSE_DRAGGED, 40, 30));
        // Dragging from (10, 10) to (40, 30) moves the x translation by 30.
        assertEquals(tx + 30, panel.getTransform().getTranslateX(), 1e-9);
        panel.mouseReleased(mouse(panel, MouseEvent.MOUSE_RELEASED, 40, 30));
        // The release after the drag sends exactly one notice to the listener.
        assertEquals(1, told.size());
    }

    private static MouseEvent mouse(ImagePanel panel, int id, int x, int y) {
        return new MouseEvent(panel, id, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }
}
