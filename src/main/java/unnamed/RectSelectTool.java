/*
 * Lets the user draw a rectangle from the inherited first anchor to either the second anchor or
 * the current position, in view coordinates given by a transform. draw sets the corners through
 * updateCorners, paints the rectangle and, once a second anchor exists, the corner handles drawn
 * by hitTest. loadSettings and saveSettings copy fill colour, stroke colour and thickness to and
 * from the ScreenshotEditor. hitTest and overlapsRectangle read the corners from the last draw, so
 * draw has to run first.
 */
package unnamed;

import geom.Point3;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class RectSelectTool extends Tool {
    private ScreenshotEditor settings;
    /**
     * Alpha 3 of 255 leaves the fill almost transparent.
     */
    private Color fillColor = new Color(0, 0, 0, 3);
    private Color strokeColor = Palette.GOLD;
    double handleRadius = 5.0;
    int lineWidth = 1;

    boolean hedged = false;
    boolean visible = true;

    /**
     * Current position set by setAnchor; it serves as the far corner while no second anchor
     * exists.
     */
    private Point2D anchor = null;
    /**
     * Index 0 holds the smaller x and y and index 1 the larger, both transformed; they stay null
     * until the first successful updateCorners.
     */
    private Point2D corners[] = new Point2D[2];

    public RectSelectTool(ScreenshotEditor settings) {
        this.settings = settings;
    }

    @Override
    public void setAnchor(Point2D arg) {
        this.anchor = arg;
    }

    @Override
    public void loadSettings() {
        if (settings != null) {
            this.fillColor = settings.getFillColor();
            this.strokeColor = settings.getStrokeColor();
            this.lineWidth = settings.getThickness();
        }
    }

    @Override
    public void saveSettings() {
        if (settings != null) {
            settings.setFillColor(fillColor);
            settings.setStrokeColor(strokeColor);
            settings.setThickness(lineWidth);
        }
    }

    @Override
    public void draw(Graphics graphics, AffineTransform vert, boolean hittest) {
        if (graphics instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) graphics;
            if (this.firstAnchor == null) {
                return;
            }
            Point2D curPos = this.anchor;
            final FillMode fillMode = FillMode.FILLED_AND_HEDGE;

            Color fillPaint = fillColor;
            Color drawPaint = strokeColor;
            Stroke hedgeStroke = null;
            // The stroke is scaled by the transform's x scale so its width follows the view zoom.
            BasicStroke drawStroke = new BasicStroke((float) (lineWidth * vert.getScaleX()));
            Composite fillComposite = null;
            Composite drawComposite = null;

            if (updateCorners(curPos, vert)) {
                // The size is truncated to whole pixels before the rectangle is drawn.
                int width = (int) (corners[1].getX() - corners[0].getX());
                int height = (int) (corners[1].getY() - corners[0].getY());
                FeatureFlags2.drawRectangle(g2d, ScreenshotEditor.toPoint(corners[0]), width, height, fillMode, fillPaint, drawPaint, hedgeStroke, drawStroke, fillComposite, drawComposite);
                if (hittest && hasSecondAnchor()) {
                    hitTest(g2d, vert, false);
                }
            }
        }
    }

    // Draws the four corner handles; when extended, reports whether any handle is hit.
    @Override
    public boolean hitTest(Graphics2D g2d, AffineTransform transform, final boolean extended) {
        if (g2d == null) {
            return false;
        }
        final float threshold = 15F;
        AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F);
        RenderAttributes attr = new RenderAttributes(Color.GREEN, Color.BLACK, null, new BasicStroke(1.0F), composite, null, null);
        Point3 topLeft = new Point3((float) corners[0].getX(), (float) corners[0].getY());
        Point3 topRight = new Point3((float) corners[1].getX(), (float) corners[0].getY());
        Point3 botRight = new Point3((float) corners[1].getX(), (float) corners[1].getY());
        Point3 botLeft = new Point3((float) corners[0].getX(), (float) corners[1].getY());

        if (extended) {
            // The || chain stops at the first hit, so handles after it are not drawn in that call.
            boolean hit = (
                    FeatureFlags2.drawHandle(true, null, g2d, topLeft, attr, threshold, transform)
                            || FeatureFlags2.drawHandle(true, null, g2d, topRight, attr, threshold, transform)
                            || FeatureFlags2.drawHandle(true, null, g2d, botRight, attr, threshold, transform)
                            || FeatureFlags2.drawHandle(true, null, g2d, botLeft, attr, threshold, transform)
            );
            return hit;
        }
        else {
            FeatureFlags2.drawHandle(true, null, g2d, topLeft, attr, threshold, transform);
            FeatureFlags2.drawHandle(true, null, g2d, topRight, attr, threshold, transform);
            FeatureFlags2.drawHandle(true, null, g2d, botRight, attr, threshold, transform);
            FeatureFlags2.drawHandle(true, null, g2d, botLeft, attr, threshold, transform);
        }
        // The non-extended path only draws, so it always reports no hit.
        return false;
    }

    private boolean updateCorners(Point2D curPos, AffineTransform vert) {
        if (firstAnchor != null) {
            Point2D p1 = vert.transform(firstAnchor, null);
            // A set second anchor takes precedence over the current position.
            Point2D p2 = (secondAnchor == null) ? (vert.transform(curPos, null)) : (vert.transform(secondAnchor, null));
            // Min and max make corners[0] the top-left whatever the drag direction, e.g. anchors
            // (10,40) and (30,20) give (10,20) and (30,40).
            corners[0] = new Point2D.Double(Math.min(p1.getX(), p2.getX()), Math.min(p1.getY(), p2.getY()));
            corners[1] = new Point2D.Double(Math.max(p1.getX(), p2.getX()), Math.max(p1.getY(), p2.getY()));
            return true;
        }
        // Without a first anchor the corners from the previous call stay unchanged.
        return false;
    }

    @Override
    public boolean hasSecondAnchor() {
        return secondAnchor != null;
    }

    @Override
    public ShapeType getShapeType() {
        return ShapeType.RECTANGLES;
    }

    @Override
    public boolean overlapsRectangle() {
        if (corners[0] == null || corners[1] == null) {
            return false;
        }
        Rectangle2D cursor = settings.getCursorRect();
        if (cursor == null) {
            return false;
        }
        // Width and height are truncated to whole units like the drawn rectangle.
        double width = (int) (corners[1].getX() - corners[0].getX());
        double height = (int) (corners[1].getY() - corners[0].getY());
        Rectangle2D rect = new Rectangle2D.Double(
                corners[0].getX(), corners[0].getY(),
                width, height);

        // Only a partial overlap counts: a cursor rectangle wholly inside this one, or lying fully
        // outside it, gives false.
        if (rect.intersects(cursor) && !rect.contains(cursor)) {
            return true;
        }
        return false;
    }
}
