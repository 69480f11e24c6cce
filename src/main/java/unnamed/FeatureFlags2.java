package unnamed;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Point2;
import geom.Point3;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import javax.swing.ImageIcon;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * Static 2D drawing helpers of the views: points, lines, arcs, labels, bars and handles drawn with Java2D, 3D
 * positions projected to pixels through the view's canvas; icon loading and scaling; image/screen point
 * conversion; and the two view switches that the scene graph reads.
 */
public final class FeatureFlags2 {

    private FeatureFlags2() {
    }

    // ---- switches

    /** Whether loaded settings carry a transform (always read). */
    public static boolean isEnabled() {
        // These answers are fixed: settings are always read with a transform, and the scene graph
        // is built for the main view and never for the overview.
        return true;
    }

    /** Whether the scene graph is built for the first (main) view. */
    public static boolean isFirstFlag() {
        return true;
    }

    /** Whether the scene graph is built for the second (overview) view. */
    public static boolean isSecondFlag() {
        return false;
    }

    // ---- projection

    /** Pixel position of a world point in the view (a canvas or a panel that holds one); null when it cannot be seen. */
    static Point2D project(Object view, double x, double y, double z) {
        // A panel is searched depth-first for the first Canvas3D it holds.
        final Canvas3D canvas = view instanceof Canvas3D ? (Canvas3D) view
                : view instanceof java.awt.Container ? canvasIn((java.awt.Container) view) : null;
        // With no canvas or no view, the world x and y are used as the pixel unchanged and z is
        // dropped.
        if (canvas == null || canvas.getView() == null)
            return new Point2D.Double(x, y);
        final Transform3D t = new Transform3D();
        // Java 3D projects in two steps, from the virtual world to the image plate and then to
        // pixels.
        canvas.getVworldToImagePlate(t);
        final Point3d p = new Point3d(x, y, z);
        t.transform(p);
        final Point2d px = new Point2d();
        canvas.getPixelLocationFromImagePlate(p, px);
        return new Point2D.Double(px.x, px.y);
    }

    /** The 3D canvas that a view panel holds, or null. */
    private static Canvas3D canvasIn(java.awt.Container panel) {
        // Components are searched in their order, depth first, and the first canvas found wins.
        for (java.awt.Component c : panel.getComponents()) {
            if (c instanceof Canvas3D)
                return (Canvas3D) c;
            if (c instanceof java.awt.Container) {
                final Canvas3D inner = canvasIn((java.awt.Container) c);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    static Point2D project(Object view, ClickEvent p) {
        return project(view, p.x(), p.y(), p.z());
    }

    /** Whether {@code p} lies on the visible side of the plane through {@code start} with normal {@code normal}. */
    public static boolean isVisible(DoublePoint3 p, DoublePoint3 start, DoubleVector3 normal) {
        if (p == null)
            return false;
        // This is the dot product of (p − start) and the normal, so points on the plane count as
        // visible. With start at the origin and normal (0,0,1), a point at z = −0.1 is hidden.
        return (p.x - start.x) * normal.x + (p.y - start.y) * normal.y + (p.z - start.z) * normal.z >= 0;
    }

    /** Whether {@code p} lies in the box from {@code min} spanning {@code size}. */
    public static boolean isInside(DoublePoint3 p, DoublePoint3 min, DoubleVector3 size) {
        // All bounds are inclusive; a negative size component leaves the box empty on that axis.
        return p.x >= min.x && p.y >= min.y && p.z >= min.z && p.x <= min.x + size.x && p.y <= min.y + size.y
                && p.z <= min.z + size.z;
    }

    // ---- points and handles

    private static void fill(Graphics2D g, Shape s, Color fill, Color outline, boolean doFill, boolean doDraw,
            Composite composite) {
        // The caller's composite and paint are restored afterwards; the stroke is not touched
        // here.
        final Composite old = g.getComposite();
        final Paint oldPaint = g.getPaint();
        if (composite != null)
            g.setComposite(composite);
        if (doFill && fill != null) {
            g.setColor(fill);
            g.fill(s);
        }
        // The outline falls back to the fill colour; a shape with neither colour is not outlined.
        if (doDraw && (outline != null || fill != null)) {
            g.setColor(outline != null ? outline : fill);
            g.draw(s);
        }
        g.setComposite(old);
        g.setPaint(oldPaint);
    }

    private static Ellipse2D dot(Point2D c, double size) {
        // Centred on c: size 8 at (100,50) spans 96 to 104 across and 46 to 54 down.
        return new Ellipse2D.Double(c.getX() - size / 2, c.getY() - size / 2, size, size);
    }

    public static void drawPoint(double x, double y, double z, int size, Object view, Graphics2D g, Color fill,
            Color outline, boolean doFill, boolean doDraw, Composite composite) {
        final Point2D c = project(view, x, y, z);
        if (c != null)
            fill(g, dot(c, size), fill, outline, doFill, doDraw, composite);
    }

    public static void drawPoint(DoublePoint3 p, int size, Object view, Graphics2D g, Color fill, Color outline,
            boolean doFill, boolean doDraw, Composite composite) {
        drawPoint(p.x, p.y, p.z, size, view, g, fill, outline, doFill, doDraw, composite);
    }

    public static void fillCircle(DoublePoint3 p, int size, Object view, Graphics2D g, Color fill, Color outline,
            boolean doFill, boolean doDraw, Composite composite) {
        drawPoint(p, size, view, g, fill, outline, doFill, doDraw, composite);
    }

    public static void drawFeature(DoublePoint3 p, int size, Object view, Graphics2D g, Color fill, Color outline,
            boolean doFill, boolean doDraw, Composite composite) {
        drawPoint(p, size, view, g, fill, outline, doFill, doDraw, composite);
    }

    /** A vertex handle; {@code square} draws it as a square instead of a disc. */
    public static void drawVertex(DoublePoint3 p, int size, Object view, Graphics2D g, Color fill, Color outline,
            boolean doFill, boolean doDraw, Composite composite, boolean square) {
        final Point2D c = project(view, p);
        if (c == null)
            return;
        // size / 2.0 avoids integer division, so size 5 gives an offset of 2.5, not 2.
        fill(g, square ? new Rectangle2D.Double(c.getX() - size / 2.0, c.getY() - size / 2.0, size, size)
                : dot(c, size), fill, outline, doFill, doDraw, composite);
    }

    /** A handle of a point, its size multiplied by {@code scale}. */
    public static void drawHandle(DoublePoint3 p, int size, Object view, Graphics2D g, double scale, Color fill,
            boolean doFill, boolean doDraw, Composite composite) {
        // Rounded, but at least 1 pixel: size 4 at scale 0.1 would round to 0 and gives 1.
        drawPoint(p, (int) Math.max(1, Math.round(size * scale)), view, g, fill, Color.BLACK, doFill, doDraw,
                composite);
    }

    /**
     * A square handle of {@code 2*threshold} pixels around {@code pos} (image coordinates mapped by
     * {@code transform}), drawn when {@code execute}; true when {@code cursor} (screen pixels) lies on it.
     */
    public static boolean drawHandle(boolean execute, Point3 cursor, Graphics2D g, Point3 pos, Object attributes,
            float threshold, AffineTransform transform) {
        // Without a transform, pos is taken as screen pixels already.
        final Point2D c = transform != null ? transform.transform(pos, null) : pos;
        // Half the threshold on each side: threshold 10 gives a 10-pixel square from c − 5 to c +
        // 5.
        final Rectangle2D r = new Rectangle2D.Double(c.getX() - threshold / 2, c.getY() - threshold / 2, threshold,
                threshold);
        // The style comes from RenderAttributes when given; any other attributes object draws
        // green with a black outline.
        if (execute && g != null && attributes instanceof RenderAttributes a)
            fill(g, r, a.fill, a.outline, a.fill != null, a.outline != null, a.fillComposite);
        else if (execute && g != null)
            fill(g, r, Color.GREEN, Color.BLACK, true, true, null);
        // The hit test runs even when nothing is drawn, against the square in transformed space.
        return cursor != null && r.contains(cursor);
    }

    /** A marker at the pixel (x, y): a disc of {@code size} pixels. */
    public static void drawMarker(double x, double y, int size, Graphics2D g, Color fill, Color outline,
            boolean doFill, float lineWidth, boolean doDraw, Composite composite) {
        // The stroke is saved here because fill restores the composite and paint but not the
        // stroke.
        final Stroke old = g.getStroke();
        g.setStroke(new BasicStroke(lineWidth));
        // size is the radius: size 4 draws an 8-pixel disc.
        fill(g, dot(new Point2D.Double(x, y), size * 2.0), fill, outline, doFill, doDraw, composite);
        g.setStroke(old);
    }

    /** A marker at a world point, with a short line along {@code direction} when given. */
    public static void drawMarker(DoublePoint3 p, DoubleVector3 direction, Object view, Graphics2D g, Color fill,
            Color outline, boolean doFill, boolean doDraw, Composite composite) {
        final Point2D c = project(view, p);
        if (c == null)
            return;
        // The dot is always 8 pixels, whatever the view.
        fill(g, dot(c, 8), fill, outline, doFill, doDraw, composite);
        if (direction != null) {
            // The direction is a world offset projected like a point, so its pixel length depends
            // on the view.
            final Point2D e = project(view, p.x + direction.x, p.y + direction.y, p.z + direction.z);
            if (e != null)
                fill(g, new Line2D.Double(c, e), null, outline != null ? outline : fill, false, true, composite);
        }
    }

    /** A marker at a world point: a dot of {@code size} pixels at the point's place in the view. */
    public static void drawMarker(DoublePoint3 p, int size, Object view, Graphics2D g, Color fill, Color outline,
            boolean doFill, boolean doDraw, Composite composite) {
        final Point2D c = project(view, p);
        if (c != null)
            fill(g, dot(c, size), fill, outline, doFill, doDraw, composite);
    }

    /** A marker at a world point of a node's view, in {@code color}. */
    public static void drawMarker(DoublePoint3 p, DoubleVector3 direction, Object node, Color color, Object view,
            Graphics2D g) {
        drawMarker(p, direction, view, g, color, Color.BLACK, true, true, null);
    }

    // ---- lines

    public static void drawLine(Graphics2D g, Point2 a, Point2 b, Color color, Stroke stroke, Composite composite) {
        final Stroke old = g.getStroke();
        if (stroke != null)
            g.setStroke(stroke);
        fill(g, new Line2D.Double(a.x, a.y, b.x, b.y), null, color, false, true, composite);
        g.setStroke(old);
    }

    /** A world line of {@code width} pixels. */
    public static void drawLine(DoublePoint3 a, DoublePoint3 b, double width, Color color, Object view, Graphics2D g) {
        final Point2D pa = project(view, a), pb = project(view, b);
        if (pa == null || pb == null)
            return;
        final Stroke old = g.getStroke();
        // Widths below 1 are drawn 1 pixel wide; the colour is left set on g.
        g.setStroke(new BasicStroke((float) Math.max(1.0, width)));
        g.setColor(color);
        g.draw(new Line2D.Double(pa, pb));
        g.setStroke(old);
    }

    public static void drawSegment(DoublePoint3 a, DoublePoint3 b, double width, Color color, Object view,
            Graphics2D g) {
        drawLine(a, b, width, color, view, g);
    }

    /**
     * A world line from (x1,y1,z1) to (x2,y2,z2) with {@code color} ({@code endColor} at the arrow heads), a dot at
     * the start / end when {@code startDot} / {@code endDot}, arrow heads of {@code headSize} pixels when
     * {@code startArrow} / {@code endArrow}.
     */
    public static void drawLine(double x1, double y1, double z1, double x2, double y2, double z2, boolean startDot,
            boolean endDot, double headSize, boolean startArrow, boolean endArrow, Color color, Color endColor,
            Paint paint, Stroke stroke, Object label, Composite composite, Object view, Graphics2D g) {
        final Point2D a = project(view, x1, y1, z1), b = project(view, x2, y2, z2);
        if (a == null || b == null)
            return;
        final Stroke old = g.getStroke();
        if (stroke != null)
            g.setStroke(stroke);
        final Composite oldComposite = g.getComposite();
        if (composite != null)
            g.setComposite(composite);
        // A paint replaces color for the line only; dots, heads and the label still use the
        // colours.
        if (paint != null)
            g.setPaint(paint);
        else
            g.setColor(color);
        g.draw(new Line2D.Double(a, b));
        // endColor defaults to color.
        final Color ends = endColor != null ? endColor : color;
        if (startDot)
            fill(g, dot(a, 6), ends, ends, true, false, null);
        if (endDot)
            fill(g, dot(b, 6), ends, ends, true, false, null);
        if (headSize > 0 && endArrow)
            arrowHead(g, a, b, headSize, ends);
        // A start arrow is an end arrow drawn with the ends swapped.
        if (headSize > 0 && startArrow)
            arrowHead(g, b, a, headSize, ends);
        if (label != null) {
            g.setColor(color);
            // The label's baseline starts at the midpoint of the projected ends.
            g.drawString(String.valueOf(label), (float) ((a.getX() + b.getX()) / 2), (float) ((a.getY() + b.getY()) / 2));
        }
        // The composite and stroke are restored; the paint stays as last set.
        g.setComposite(oldComposite);
        g.setStroke(old);
    }

    public static void drawSegment(double x1, double y1, double z1, double x2, double y2, double z2,
            boolean startDot, boolean endDot, double headSize, boolean startArrow, boolean endArrow, Color color,
            Color endColor, Paint paint, Stroke stroke, Object label, Composite composite, Object view, Graphics2D g) {
        drawLine(x1, y1, z1, x2, y2, z2, startDot, endDot, headSize, startArrow, endArrow, color, endColor, paint,
                stroke, label, composite, view, g);
    }

    /** A world arrow; an arrow head of {@code headSize} pixels (10 when 0) at the end. */
    public static void drawArrow(double x1, double y1, double z1, double x2, double y2, double z2, boolean startDot,
            boolean endDot, int headSize, boolean startArrow, boolean endArrow, Color color, Color endColor,
            Paint paint, Stroke stroke, Object label, Composite composite, Object view, Graphics2D g) {
        // A head size of 0 or less becomes 10 pixels; heads appear only where startArrow or
        // endArrow is set.
        drawLine(x1, y1, z1, x2, y2, z2, startDot, endDot, headSize > 0 ? headSize : 10, startArrow, endArrow, color,
                endColor, paint, stroke, label, composite, view, g);
    }

    private static void arrowHead(Graphics2D g, Point2D from, Point2D to, double size, Color color) {
        // The two back corners lie size pixels from the tip at ±30 degrees. For size 10 on a
        // rightward line they sit at (x − 8.66, y ± 5).
        final double angle = Math.atan2(to.getY() - from.getY(), to.getX() - from.getX());
        final java.awt.geom.Path2D.Double head = new java.awt.geom.Path2D.Double();
        head.moveTo(to.getX(), to.getY());
        head.lineTo(to.getX() - size * Math.cos(angle - Math.PI / 6), to.getY() - size * Math.sin(angle - Math.PI / 6));
        head.lineTo(to.getX() - size * Math.cos(angle + Math.PI / 6), to.getY() - size * Math.sin(angle + Math.PI / 6));
        head.closePath();
        g.setColor(color);
        g.fill(head);
    }

    // ---- arcs and circles

    /** The arc at {@code p2} from the direction of {@code p1} to that of {@code p3}, {@code angle} radians wide. */
    public static void drawArc(DoublePoint3 p1, DoublePoint3 p2, DoublePoint3 p3, float angle, Color color,
            Object view, Graphics2D g) {
        final Point2D a = project(view, p1), c = project(view, p2), b = project(view, p3);
        if (a == null || b == null || c == null)
            return;
        // Half the shorter leg, so the arc stays inside both legs.
        final double radius = 0.5 * Math.min(a.distance(c), b.distance(c));
        // y is negated because screen y grows downward while Arc2D angles turn counter-clockwise.
        final double start = Math.toDegrees(Math.atan2(-(a.getY() - c.getY()), a.getX() - c.getX()));
        double extent = Math.toDegrees(Math.atan2(-(b.getY() - c.getY()), b.getX() - c.getX())) - start;
        // Wrapped into −180..180 so the shorter way round is drawn; for example, 350 becomes −10.
        if (extent > 180)
            extent -= 360;
        else if (extent < -180)
            extent += 360;
        g.setColor(color);
        g.draw(new Arc2D.Double(c.getX() - radius, c.getY() - radius, 2 * radius, 2 * radius, start, extent,
                Arc2D.OPEN));
    }

    /** A progress arc of {@code angle} radians around the pixel {@code center}. */
    public static void drawArc(Point2D center, int radius, double angle, Color color, Object view, Graphics2D g) {
        g.setColor(color);
        // The arc starts at 3 o'clock, and the negative extent turns clockwise on screen: π/2
        // draws from 3 to 6 o'clock.
        g.draw(new Arc2D.Double(center.getX() - radius, center.getY() - radius, 2.0 * radius, 2.0 * radius, 0,
                -Math.toDegrees(angle), Arc2D.OPEN));
    }

    public static void drawCircle(Point2D center, int radius, double angle, Color color, Object view, Graphics2D g) {
        drawArc(center, radius, angle, color, view, g);
    }

    public static void drawShape(Graphics2D g, Shape shape, Color outline, Stroke stroke, Color fill, boolean doDraw,
            boolean doFill, Composite composite) {
        final Stroke old = g.getStroke();
        if (stroke != null)
            g.setStroke(stroke);
        fill(g, shape, fill, outline, doFill, doDraw, composite);
        g.setStroke(old);
    }

    // ---- rectangles and bars

    public static void drawRectangle(Graphics2D g, Point2 corner, int width, int height, FillMode mode, Paint fill,
            Paint draw, Stroke hedgeStroke, Stroke drawStroke, Composite fillComposite, Composite drawComposite) {
        final Rectangle2D r = new Rectangle2D.Double(corner.x, corner.y, width, height);
        final Composite oldComposite = g.getComposite();
        final Stroke oldStroke = g.getStroke();
        final Paint oldPaint = g.getPaint();
        if (fill != null) {
            if (fillComposite != null)
                g.setComposite(fillComposite);
            g.setPaint(fill);
            g.fill(r);
            // The hedge outline is drawn in the fill paint, and only in FILLED_AND_HEDGE mode.
            if (mode == FillMode.FILLED_AND_HEDGE && hedgeStroke != null) {
                g.setStroke(hedgeStroke);
                g.draw(r);
            }
            g.setComposite(oldComposite);
        }
        if (draw != null) {
            if (drawComposite != null)
                g.setComposite(drawComposite);
            // When drawStroke is null, the draw pass keeps the hedge stroke if one was set.
            if (drawStroke != null)
                g.setStroke(drawStroke);
            g.setPaint(draw);
            g.draw(r);
        }
        g.setComposite(oldComposite);
        g.setStroke(oldStroke);
        g.setPaint(oldPaint);
    }

    /** Draws the bar when {@code execute}; true when {@code cursor} lies in it. */
    public static boolean drawBar(boolean execute, Point3 cursor, Graphics2D g, Point2 corner, int width, int height,
            FillMode mode, Paint fill, Color draw, Stroke hedgeStroke, Stroke drawStroke, Composite fillComposite,
            Composite drawComposite) {
        if (execute)
            drawRectangle(g, corner, width, height, mode, fill, draw, hedgeStroke, drawStroke, fillComposite,
                    drawComposite);
        // The hit test uses the same rectangle whether it is drawn or not; contains excludes the
        // right and bottom edges.
        return cursor != null && new Rectangle2D.Double(corner.x, corner.y, width, height).contains(cursor);
    }

    public static boolean drawBox(boolean execute, Point3 cursor, Graphics2D g, Point2 corner, int width, int height,
            FillMode mode, Paint fill, Color draw, Stroke hedgeStroke, Stroke drawStroke, Composite fillComposite,
            Composite drawComposite) {
        return drawBar(execute, cursor, g, corner, width, height, mode, fill, draw, hedgeStroke, drawStroke,
                fillComposite, drawComposite);
    }

    public static boolean drawHatchedBar(boolean execute, Point3 cursor, Graphics2D g, Point2 corner, int width,
            int height, FillMode mode, Color background, Paint hatch, Stroke hedgeStroke, Stroke drawStroke,
            Composite fillComposite, Composite drawComposite) {
        // The background goes down first and the hatch is drawn over it; the background is also
        // the outline colour.
        if (execute)
            drawRectangle(g, corner, width, height, FillMode.FILLED, background, null, null, null, fillComposite,
                    null);
        return drawBar(execute, cursor, g, corner, width, height, mode, hatch, background, hedgeStroke, drawStroke,
                fillComposite, drawComposite);
    }

    // ---- text

    public static float measureText(Graphics2D g, String text, Font font) {
        return (float) font.getStringBounds(text, g.getFontRenderContext()).getWidth();
    }

    public static float textHeight(Graphics2D g, String text, Font font) {
        return (float) font.getStringBounds(text, g.getFontRenderContext()).getHeight();
    }

    /**
     * Draws {@code text} with its baseline-left at {@code at} (centred on it when {@code centered}) in {@code fill},
     * on a box of {@code outline} when it differs from the fill, {@code padding} pixels around; {@code alpha} is the
     * box's opacity. The transform {@code restore} is set on {@code g} afterwards when given.
     */
    public static void drawText(Graphics2D g, String text, Point2 at, Font font, boolean centered, Color fill,
            Color outline, float padding, float alpha, AffineTransform restore) {
        final Font oldFont = g.getFont();
        g.setFont(font);
        final Rectangle2D b = font.getStringBounds(text, g.getFontRenderContext());
        // Centring shifts x by half the width and y by a quarter of the height: width 40 and
        // height 16 at (100,50) put the baseline-left at (80,54).
        final double x = centered ? at.x - b.getWidth() / 2 : at.x, y = centered ? at.y + b.getHeight() / 4 : at.y;
        // There is no box when the outline equals the fill or alpha ≤ 0; alpha above 1 is capped
        // at 1.
        if (outline != null && !outline.equals(fill) && alpha > 0) {
            final Composite old = g.getComposite();
            g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, Math.min(1f, alpha)));
            g.setColor(outline);
            // The bounds' y is negative (the ascent above the baseline), so the box top sits above
            // the text.
            g.fill(new Rectangle2D.Double(x - padding, y + b.getY() - padding, b.getWidth() + 2 * padding,
                    b.getHeight() + 2 * padding));
            g.setComposite(old);
        }
        g.setColor(fill);
        g.drawString(text, (float) x, (float) y);
        g.setFont(oldFont);
        // The given transform replaces g's transform; it is not combined with it.
        if (restore != null)
            g.setTransform(restore);
    }

    /**
     * A label at the pixel (x, y), shifted by (dx, dy), in {@code fill} on a box of {@code background} with
     * {@code padding} pixels, centred when {@code centered}.
     */
    public static void drawLabel(double x, double y, String text, boolean centered, boolean boxed, Color fill,
            Color background, int dx, int dy, int padding, Map<TextAttribute, ?> attributes, Graphics2D g,
            boolean antialias) {
        // The old hint is put back only when it was non-null.
        final Object oldHint = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        if (antialias)
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        final Font font = attributes != null ? g.getFont().deriveFont(attributes) : g.getFont();
        final Rectangle2D b = font.getStringBounds(text, g.getFontRenderContext());
        // The same quarter-height centring as drawText, then shifted by dx and dy.
        final double left = (centered ? x - b.getWidth() / 2 : x) + dx, base = (centered ? y + b.getHeight() / 4 : y)
                + dy;
        if (boxed) {
            g.setColor(background != null ? background : Color.WHITE);
            g.fill(new Rectangle2D.Double(left - padding, base + b.getY() - padding, b.getWidth() + 2 * padding,
                    b.getHeight() + 2 * padding));
        }
        final Font oldFont = g.getFont();
        g.setFont(font);
        g.setColor(fill != null ? fill : Color.BLACK);
        g.drawString(text, (float) left, (float) base);
        g.setFont(oldFont);
        if (oldHint != null)
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
    }

    /** A label at a world point. */
    public static void drawLabel(DoublePoint3 p, String text, boolean centered, boolean boxed, Color fill,
            Color background, int dx, int dy, int padding, Map<TextAttribute, ?> attributes, Object view, Graphics2D g,
            boolean antialias) {
        final Point2D c = project(view, p);
        if (c != null)
            drawLabel(c.getX(), c.getY(), text, centered, boxed, fill, background, dx, dy, padding, attributes, g,
                    antialias);
    }

    /** An image of {@code text} in {@code size} points and font {@code style}, on {@code background} (clear when null). */
    public static BufferedImage renderText(String text, int size, int style, Color foreground, Color background) {
        final Font font = new Font(Font.SANS_SERIF, style, size);
        // This 1×1 image only provides a FontRenderContext to measure with.
        final BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D pg = probe.createGraphics();
        final Rectangle2D b = font.getStringBounds(text == null ? "" : text, pg.getFontRenderContext());
        final int ascent = pg.getFontMetrics(font).getAscent();
        pg.dispose();
        // At least 1×1, because BufferedImage rejects a zero size, as for empty text.
        final BufferedImage image = new BufferedImage(Math.max(1, (int) Math.ceil(b.getWidth())),
                Math.max(1, (int) Math.ceil(b.getHeight())), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        // Without a background the ARGB image stays fully transparent.
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
        }
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(foreground != null ? foreground : Color.BLACK);
        // Drawn at the ascent so the tallest glyphs start at the top edge.
        if (text != null)
            g.drawString(text, 0, ascent);
        g.dispose();
        return image;
    }

    // ---- icons

    /** The image at {@code url} scaled to {@code size} pixels high (keeping its proportions); null without a url. */
    public static ImageIcon scaledIcon(URL url, int size) {
        if (url == null)
            return null;
        final ImageIcon icon = new ImageIcon(url);
        // Images that failed to load (height ≤ 0) and images already at that height are returned
        // as they are.
        if (icon.getIconHeight() <= 0 || icon.getIconHeight() == size)
            return icon;
        // Integer maths keeps the proportions: 64×32 scaled to 16 high gives 32×16; the width is
        // at least 1.
        final int width = Math.max(1, icon.getIconWidth() * size / icon.getIconHeight());
        return new ImageIcon(icon.getImage().getScaledInstance(width, size, Image.SCALE_SMOOTH));
    }

    public static ImageIcon loadIcon(URL url, int size) {
        return scaledIcon(url, size);
    }

    // ---- image and screen points

    /** The screen point {@code p} mapped by {@code transform}. */
    public static Point3 transform(Point3 p, AffineTransform transform) {
        return new Point3(transform.transform(p, null));
    }

    public static Point3 transformPoint(Point3 p, AffineTransform transform) {
        return transform(p, transform);
    }

    /** The image point under the screen pixel (x, y) of a view drawn with {@code transform}. */
    public static Point3 toImage(double x, double y, AffineTransform transform) {
        final Point2D p = new Point2D.Double(x, y);
        // A non-invertible transform, such as one with zero scale, leaves the point as given.
        try {
            return new Point3(transform.inverseTransform(p, null));
        } catch (NoninvertibleTransformException e) {
            return new Point3(p);
        }
    }

    public static Point3 toImage(int x, int y, AffineTransform transform) {
        return toImage((double) x, (double) y, transform);
    }

    // ---- text of points

    /** "x, y, z" of a point, three decimals. */
    public static String formatPoint(ClickEvent p, Object format, Object context) {
        // Locale.ROOT keeps '.' as the decimal point: (1, 2.5, −0.125) gives "1.000, 2.500,
        // -0.125".
        return p == null ? "" : String.format(java.util.Locale.ROOT, "%.3f, %.3f, %.3f", p.x(), p.y(), p.z());
    }

    public static String format(ClickEvent p, Object format, Object context) {
        return formatPoint(p, format, context);
    }

    public static String describe(org.jogamp.vecmath.Tuple3f p, Object format, Object context) {
        return p == null ? "" : String.format(java.util.Locale.ROOT, "%.3f, %.3f, %.3f", p.x, p.y, p.z);
    }
}
