package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;

/** The contour images: points near the frame land in their pixel, the distance field maps them back to the world. */
class ImageRendererTest {

    private static PointState point(double x, double y, double z) {
        MutableBasePoint p = new MutableBasePoint();
        p.setPosition((float) x, (float) y, (float) z);
        return p;
    }

    @Test
    void theDistanceFieldKeepsThePixelsMeanDepthAndLeavesOutFarPoints() {
        Transform frame = new Transform();
        frame.setPosition(new DoublePoint3(10, 0, 0));
        ImageRenderer renderer = new ImageRenderer(frame, null, 1.0, 1.0, 0.1, 100, false, false, false, 0);
        assertTrue(renderer.check(List.of(point(10.25, 0.25, 0.02), point(10.26, 0.24, 0.04), point(9.7, -0.3, 0.5)),
                null, 0.1, false, false, null));
        renderer.render();
        BufferedImage field = renderer.getDistanceField();
        assertEquals(10, field.getWidth());

        assertEquals(0.03, ImageRenderer.sampleDistance(field, 7, 2), 1e-6);
        DoublePoint3 back = ImageRenderer.pixelToPoint(field, frame, 0.1, 7, 2);
        assertEquals(10.25, back.x, 1e-6);
        assertEquals(0.25, back.y, 1e-6);
        assertEquals(0.03, back.z, 1e-6);
        assertNotEquals(renderer.getImage().getRGB(0, 0), renderer.getImage().getRGB(7, 2));

        assertEquals(Double.POSITIVE_INFINITY, ImageRenderer.sampleDistance(field, 2, 7));
        assertNull(ImageRenderer.pixelToPoint(field, frame, 0.1, 2, 7));
        assertEquals(Double.POSITIVE_INFINITY, ImageRenderer.sampleDistance(field, 10, 0));
    }
}
