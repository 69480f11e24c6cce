/*
 * Adds a CaptureSource to a packed frame and starts a FadeFuture of duration 3000 on it. It checks
 * that the fade registers among the view's renderers, paints only for that view and darkens a
 * white image. It also checks that the fade completes through Future.get within 10 seconds, then
 * leaves the renderer list and paints nothing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** Fading the 3D view: the cover paints over its view only, the fade completes after its duration and then leaves the view. */
class FadeFutureTest {

    @Test
    void theCoverDarkensItsViewThenCompletesAndDetaches() throws Exception {
        // Both are empty anonymous subclasses; the second exists only to show that shouldPaint is
        // tied to the one view the fade was made for.
        CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        CaptureSource other = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        view.setPreferredSize(new Dimension(40, 30));
        JFrame frame = new JFrame();
        try {
            frame.add(view);
            frame.pack();
            FadeFuture fade = new FadeFuture(view, FadeCurve.FADE_IN, 3000, true);
            assertTrue(view.getRenderers().getRenderers().contains(fade));
            assertTrue(fade.shouldPaint(view));
            assertFalse(fade.shouldPaint(other));

            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 40, 30);
            fade.paint(g, Measure2.VIEW3D, view);
            // The bottom-right pixel of the 40 × 30 image with red below 100 shows that the cover
            // reached the far corner.
            assertTrue(new Color(image.getRGB(39, 29)).getRed() < 100);

            assertTrue(fade.get(10, TimeUnit.SECONDS));
            Thread.sleep(100);
            assertFalse(view.getRenderers().getRenderers().contains(fade));
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 40, 30);
            // After completion paint returns false, and the freshly whitened corner pixel stays
            // exactly white.
            assertFalse(fade.paint(g, Measure2.VIEW3D, view));
            assertEquals(Color.WHITE.getRGB(), image.getRGB(39, 29));
            g.dispose();
        } finally {
            frame.dispose();
        }
    }
}
