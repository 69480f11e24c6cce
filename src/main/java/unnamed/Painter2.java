package unnamed;

import annotations.Nullable;

import geom.DoublePoint3;
import geom.Point2;
import geom.Point3;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * Drawing helpers of the 2D overlays: the boxes and labels of the timeline rows ({@link SceneNode4}) and the vertices
 * and edges of shapes drawn over a 3D view ({@link CutPolygonShape}), whose world points are projected to the
 * view's pixels.
 */
public final class Painter2 {

    private Painter2() {
    }

    /**
     * Draws a box (filled, and outlined too with {@link FillMode#FILLED_AND_HEDGE} or while dragging) and tells
     * whether the click point lies in it. Null strokes and composites keep those of the graphics.
     */
    public static boolean paintBox(boolean isDragging, @Nullable Point3 clickPoint, Graphics2D gfx, Point2 at,
            int width, int height, FillMode mode, Color fillColor, Color strokeColor, @Nullable Stroke fillStroke,
            @Nullable Stroke strokeStroke, @Nullable Composite fillComposite, @Nullable Composite strokeComposite) {
        Rectangle2D box = new Rectangle2D.Double(at.x, at.y, width, height);
        // The stroke, composite and colour are restored in finally, so the caller's graphics state
        // is unchanged even if drawing throws.
        Stroke oldStroke = gfx.getStroke();
        Composite oldComposite = gfx.getComposite();
        Color oldColor = gfx.getColor();
        try {
            if (fillStroke != null) {
                gfx.setStroke(fillStroke);
            }
            if (fillComposite != null) {
                gfx.setComposite(fillComposite);
            }
            gfx.setColor(fillColor);
            gfx.fill(box);
            if (mode == FillMode.FILLED_AND_HEDGE || isDragging) {
                // Null outline settings fall back to the caller's originals, not to the fill's.
                gfx.setStroke(strokeStroke != null ? strokeStroke : oldStroke);
                gfx.setComposite(strokeComposite != null ? strokeComposite : oldComposite);
                gfx.setColor(strokeColor);
                gfx.draw(box);
            }
        } finally {
            gfx.setStroke(oldStroke);
            gfx.setComposite(oldComposite);
            gfx.setColor(oldColor);
        }
        // Rectangle2D.contains counts the left and top edges but not the right and bottom: for a
        // box at x 10, width 20, x 10 hits and x 30 misses.
        return clickPoint != null && box.contains(clickPoint.x, clickPoint.y);
    }

    /** The width the text takes in the font. */
    public static float measureText(Graphics2D gfx, String text, Font font) {
        // Null or empty text measures 0 without touching the font.
        if (text == null || text.isEmpty()) {
            return 0f;
        }
        return (float) font.getStringBounds(text, gfx.getFontRenderContext()).getWidth();
    }

    /**
     * Draws a text from a baseline point, turned by the transform (about that point): its outline first, in the
     * outline colour, width and opacity, then its glyphs in the fill colour.
     *
     * @param outlined whether the outline is drawn
     */
    public static void drawText(Graphics2D gfx, String text, Point2 at, Font font, boolean outlined, Color fillColor,
            Color outlineColor, float outlineWidth, float outlineOpacity, @Nullable AffineTransform transform) {
        if (text == null || text.isEmpty()) {
            return;
        }
        GlyphVector glyphs = font.createGlyphVector(gfx.getFontRenderContext(), text);
        // Translating first and then concatenating makes the transform act in glyph space, so the
        // text turns about the baseline point.
        AffineTransform place = AffineTransform.getTranslateInstance(at.x, at.y);
        if (transform != null) {
            place.concatenate(transform);
        }
        Shape shape = place.createTransformedShape(glyphs.getOutline());
        Stroke oldStroke = gfx.getStroke();
        Composite oldComposite = gfx.getComposite();
        Color oldColor = gfx.getColor();
        try {
            if (outlined && outlineWidth > 0) {
                gfx.setStroke(new BasicStroke(outlineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                gfx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        Math.max(0f, Math.min(1f, outlineOpacity))));
                gfx.setColor(outlineColor);
                gfx.draw(shape);
                // The composite is restored before the fill, so the glyphs are drawn at the
                // caller's opacity over the outline.
                gfx.setComposite(oldComposite);
            }
            gfx.setColor(fillColor);
            gfx.fill(shape);
        } finally {
            gfx.setStroke(oldStroke);
            gfx.setComposite(oldComposite);
            gfx.setColor(oldColor);
        }
    }

    /**
     * Draws a vertex of a shape as a disc of the given pixel size at the world point's place in the view.
     * Nothing is drawn when the point is behind the viewer or the view is not live.
     */
    public static void drawVertex(DoublePoint3 point, int size, AppearanceFactory canvas, Graphics2D gfx,
            Color fillColor, Color outlineColor, boolean filled, boolean outlined, @Nullable Composite composite) {
        Point2d pixel = toPixel(canvas, point);
        if (pixel == null) {
            return;
        }
        // The disc is centred on the pixel: size 8 at (100, 50) spans 96..104 and 46..54.
        Shape disc = new Ellipse2D.Double(pixel.x - size / 2.0, pixel.y - size / 2.0, size, size);
        Composite oldComposite = gfx.getComposite();
        Color oldColor = gfx.getColor();
        try {
            if (composite != null) {
                gfx.setComposite(composite);
            }
            if (filled) {
                gfx.setColor(fillColor);
                gfx.fill(disc);
            }
            if (outlined) {
                gfx.setColor(outlineColor);
                gfx.draw(disc);
            }
        } finally {
            gfx.setComposite(oldComposite);
            gfx.setColor(oldColor);
        }
    }

    /** Draws an edge between two world points; the width is in pixels, one at least. */
    public static void drawLine(DoublePoint3 from, DoublePoint3 to, double width, Color color, AppearanceFactory canvas,
            Graphics2D gfx) {
        Point2d a = toPixel(canvas, from);
        Point2d b = toPixel(canvas, to);
        if (a == null || b == null) {
            return;
        }
        Stroke oldStroke = gfx.getStroke();
        Color oldColor = gfx.getColor();
        try {
            // Widths under a pixel are drawn one pixel wide: 0.3 gives 1.
            gfx.setStroke(new BasicStroke((float) Math.max(1.0, width)));
            gfx.setColor(color);
            gfx.draw(new Line2D.Double(a.x, a.y, b.x, b.y));
        } finally {
            gfx.setStroke(oldStroke);
            gfx.setColor(oldColor);
        }
    }

    /**
     * The pixel a world point shows at in the canvas (perspective projection onto the image plate from the centre
     * eye); null when the point is at or behind the eye or the canvas has no live view.
     */
    @Nullable
    static Point2d toPixel(AppearanceFactory canvas, DoublePoint3 world) {
        if (canvas == null || world == null || canvas.getView() == null) {
            return null;
        }
        try {
            Transform3D toPlate = new Transform3D();
            canvas.getVworldToImagePlate(toPlate);
            Point3d p = new Point3d(world);
            toPlate.transform(p);
            Point3d eye = new Point3d();
            canvas.getCenterEyeInImagePlate(eye);
            // In image-plate space the eye has a positive z. A point with z at or above the eye's
            // is at or behind it.
            double depth = eye.z - p.z;
            if (depth <= 0) {
                return null;
            }
            // By similar triangles, the ray from the eye through p meets the plate (z = 0) here.
            // With the eye at (0, 0, 0.5) and p at (0.2, 0, -0.5), depth is 1, scale 0.5, and the
            // plate point has x 0.1.
            double scale = eye.z / depth;
            Point3d onPlate = new Point3d(eye.x + (p.x - eye.x) * scale, eye.y + (p.y - eye.y) * scale, 0);
            Point2d pixel = new Point2d();
            canvas.getPixelLocationFromImagePlate(onPlate, pixel);
            return pixel;
        } catch (RuntimeException notLive) {
            return null;
        }
    }
}
