/*
 * The first test checks that a text overlay keeps its rendered image until the text changes and
 * fills it with the set background; the second draws an image overlay at a fixed anchor and checks
 * which views a PredicateOverlay accepts, by view instance or by view kind.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** 2D overlays over the 3D view: text rendered to a cached image, an image drawn at its anchor, shown only in matching views. */
class TextImageOverlayTest {

    @Test
    void textIsRenderedOnceAndRedrawnWhenItChanges() {
        TextImageOverlay overlay = new TextImageOverlay("Hi", 24, Font.BOLD);
        overlay.setBackground(Color.BLUE);
        BufferedImage first = (BufferedImage) overlay.getImage();
        // A second call with nothing changed returns the same cached image.
        assertSame(first, overlay.getImage());
        // Pixel 0, 0 carries the background colour set before the first render.
        assertEquals(Color.BLUE.getRGB(), first.getRGB(0, 0));
        overlay.setText("A much longer label");
        BufferedImage second = (BufferedImage) overlay.getImage();
        // Changing the text drops the cached image, and the longer label gives a wider one.
        assertNotSame(first, second);
        assertTrue(second.getWidth() > first.getWidth());
    }

    @Test
    void imageIsDrawnAtTheAnchorAndOnlyInMatchingViews() {
        BufferedImage dot = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        dot.setRGB(0, 0, Color.RED.getRGB());
        ImageOverlay anchored = new ImageOverlay(dot) {
            // The anchor is fixed at 5, 7, so the image's top-left red pixel lands there on the
            // canvas.
            @Override protected Point computeAnchor(CaptureSource vc) { return new Point(5, 7); }
        };
        BufferedImage canvas = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        anchored.paint(g, Measure2.VIEW3D, null);
        g.dispose();
        assertEquals(Color.RED.getRGB(), canvas.getRGB(5, 7));
        // The pixel left of the anchor is untouched and stays fully transparent, 0.
        assertEquals(0, canvas.getRGB(4, 7));

        CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        CaptureSource other = new CaptureSource(null, false, false, Measure2.POV) { };
        // ofView accepts only the view it was given, while ofKind accepts any view of kind POV,
        // here other, and refuses the VIEW3D view.
        PredicateOverlay ofView = new PredicateOverlay(view) { @Override protected Image createImage() { return dot; } };
        PredicateOverlay ofKind = new PredicateOverlay(Measure2.POV) { @Override protected Image createImage() { return dot; } };
        assertTrue(ofView.shouldPaint(view));
        assertFalse(ofView.shouldPaint(other));
        assertTrue(ofKind.shouldPaint(other));
        assertFalse(ofKind.shouldPaint(view));
    }
}
