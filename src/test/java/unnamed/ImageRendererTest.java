/*
 * Checks the image renderer in two ways. The first test builds a renderer on a frame at x = 10 and
 * feeds it points directly. check accepts them, render fills a distance field whose pixels keep
 * the mean depth of their points, and the static helpers map a pixel back to a world point or
 * report an empty or out-of-range pixel as infinite. The second test runs a FieldProfiler over a
 * ring-shaped pipe of points, validates the renderer with it, and then reads the picture.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.render.IsolationFilter;

import geom.DoublePoint3;

/** The contour images: points near the frame land in their pixel, the distance field maps them back to the world. */
class ImageRendererTest {

    /**
     * A mutable point at the given position, stored as floats.
     */
    private static PointState point(double x, double y, double z) {
        MutableBasePoint p = new MutableBasePoint();
        p.setPosition((float) x, (float) y, (float) z);
        return p;
    }

    @Test
    void theDistanceFieldKeepsThePixelsMeanDepthAndLeavesOutFarPoints() {
        Transform frame = new Transform();
        frame.setPosition(new DoublePoint3(10, 0, 0));
        // A frame of 1 by 1 with a pixel size of 0.1 gives a field 10 pixels wide.
        ImageRenderer renderer = new ImageRenderer(frame, null, 1.0, 1.0, 0.1, 100, false, false, false, 0);
        // The first two points share one pixel, at depths 0.02 and 0.04. The third is the far
        // point that the field is expected to leave out.
        assertTrue(renderer.check(List.of(point(10.25, 0.25, 0.02), point(10.26, 0.24, 0.04), point(9.7, -0.3, 0.5)),
                null, 0.1, false, false, null));
        renderer.render();
        BufferedImage field = renderer.getDistanceField();
        assertEquals(10, field.getWidth());

        // Pixel (7, 2) holds the mean of the two near depths: (0.02 + 0.04) / 2 = 0.03.
        assertEquals(0.03, ImageRenderer.sampleDistance(field, 7, 2), 1e-6);
        // Mapping that pixel back gives x 10.25 and y 0.25, the first near point's position, with
        // the mean depth 0.03 as z.
        DoublePoint3 back = ImageRenderer.pixelToPoint(field, frame, 0.1, 7, 2);
        assertEquals(10.25, back.x, 1e-6);
        assertEquals(0.25, back.y, 1e-6);
        assertEquals(0.03, back.z, 1e-6);
        // The rendered image colours the filled pixel differently from the empty corner.
        assertNotEquals(renderer.getImage().getRGB(0, 0), renderer.getImage().getRGB(7, 2));

        // An empty pixel reads as infinite and maps back to null. Column 10 lies outside the
        // 10-wide field and also reads as infinite.
        assertEquals(Double.POSITIVE_INFINITY, ImageRenderer.sampleDistance(field, 2, 7));
        assertNull(ImageRenderer.pixelToPoint(field, frame, 0.1, 2, 7));
        assertEquals(Double.POSITIVE_INFINITY, ImageRenderer.sampleDistance(field, 10, 0));
    }

    /** As the pair-image task: the profiler validates the renderer over the scope's points, then the picture is asked for. */
    @Test
    void thePictureAskedForAfterValidatingIsDrawnAtTheRenderersSize(@TempDir Path dir) {
        Campaign campaign = new Campaign("test", dir, false);
        List<PointState> points = new ArrayList<>();
        // A pipe along x of radius 0.1, running from -0.3 to 0.3, made of 61 rings of 36 points
        // each.
        for (int i = -30; i <= 30; i++)
            for (int a = 0; a < 36; a++)
                points.add(point(0.01 * i, 0.1 * Math.cos(Math.toRadians(10 * a)), 0.1 * Math.sin(Math.toRadians(10 * a))));
        Transform frame = new Transform();
        frame.setOrigin(new DoublePoint3(0, 0, 0));
        // The frame's first direction is set to minus x, along the pipe's axis.
        frame.setDirections(new geom.DoubleVector3(-1, 0, 0), Distances.up(), false, false);
        ImageRenderer renderer = new ImageRenderer(frame, campaign, 3.0, 2.0, 0.003, Settings.DEFAULT_SAMPLES, false, false,
                false, Settings.DEFAULT_BLUR_RADIUS);
        List<AbstractMapFeature> shaders = new ArrayList<>();
        // The IsolationFilter is the only shader handed to the profiler.
        shaders.add(new IsolationFilter(Analysis.create(frame, campaign, 1.5, 1.0, 0.5f)));

        // validate fills the renderer from the graph's points, so the image is read only after it.
        new FieldProfiler(List.of(new Graph(1000, 0.02, points, campaign)), shaders, Segment::new)
                .validate(renderer, 0.0, true, false, null);
        BufferedImage image = renderer.getImage();

        assertEquals(renderer.getWidth(), image.getWidth());
        assertEquals(renderer.getHeight(), image.getHeight());
        // Any pixel that is not white shows that the points shaded the picture.
        boolean drawn = false;
        for (int j = 0; j < image.getHeight() && !drawn; j++)
            for (int i = 0; i < image.getWidth() && !drawn; i++)
                drawn = (image.getRGB(i, j) & 0xffffff) != 0xffffff;
        assertTrue(drawn, "the pipe's points shade the picture");
    }
}
