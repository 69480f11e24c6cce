package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import geom.Point3;

/**
 * A shape annotation of the screenshot editor (arrow, rectangle, circle): drawn between its anchors, or from the first
 * anchor to the mouse while it is being drawn, in the editor's colours and line width taken when it starts.
 */
public abstract class Tool extends AnnotationTool {
	protected Color strokeColor = Color.RED;
	/**
	 * Fully transparent by default, and draw skips the fill while alpha is 0.
	 */
	protected Color fillColor = new Color(0, 0, 0, 0);
	/**
	 * In image units. draw scales it by the view's x scale.
	 */
	protected int thickness = 3;
	/**
	 * The mouse position while drawing. Once the second anchor is set, shape uses that instead.
	 */
	private Point2D current;

	protected Tool() {
		this(null);
	}

	protected Tool(ScreenshotEditor editor) {
		super(editor);
	}

	public abstract ShapeType getShapeType();

	@Override
	public ShapeType getType() {
		return getShapeType();
	}

	/** Where the mouse is while the annotation is drawn. */
	public void setAnchor(Point2D p) {
		current = p;
	}

	@Override
	public void press(Point2D p) {
		// Only the first press of a new annotation takes the editor's settings, so later presses
		// keep the style it started with. The mouse point is set at once, so the shape shows
		// before any drag.
		if (firstAnchor == null) {
			loadSettings();
			setAnchor(p);
		}
		super.press(p);
	}

	@Override
	public void drag(Point2D p) {
		setAnchor(p);
	}

	/** Takes the editor's colours and line width. */
	public void loadSettings() {
		if (editor != null) {
			strokeColor = editor.getStrokeColor();
			fillColor = editor.getFillColor();
			thickness = editor.getThickness();
		}
	}

	/** Gives the annotation's colours and line width back to the editor. */
	public void saveSettings() {
		if (editor != null) {
			editor.setStrokeColor(strokeColor);
			editor.setFillColor(fillColor);
			editor.setThickness(thickness);
		}
	}

	public boolean hasSecondAnchor() {
		return secondAnchor != null;
	}

	/** The shape in view coordinates, or null before it starts. */
	Shape shape(AffineTransform toView) {
		// Until the second anchor exists, the shape ends at the mouse.
		Point2D end = secondAnchor != null ? secondAnchor : current;
		if (firstAnchor == null || end == null)
			return null;
		Point2D a = toView.transform(firstAnchor, null);
		Point2D b = toView.transform(end, null);
		// Corners are ordered so width and height are never negative. A drag from (10,10) to (4,6)
		// gives a 6 by 4 box at (4,6).
		Rectangle2D box = new Rectangle2D.Double(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
				Math.abs(a.getX() - b.getX()), Math.abs(a.getY() - b.getY()));
		switch (getShapeType()) {
		case CIRCLES:
			return new Ellipse2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
		case ARROWS: {
			double angle = Math.atan2(b.getY() - a.getY(), b.getX() - a.getX());
			// Head arms grow with the line: thickness 3 at scale 1 gives 4*3+6 = 18 pixels, at 30
			// degrees either side of the shaft.
			double head = 4 * thickness * toView.getScaleX() + 6;
			Path2D arrow = new Path2D.Double(new Line2D.Double(a, b));
			// moveTo starts a new subpath, so the head is not joined to the shaft's start.
			arrow.moveTo(b.getX() - head * Math.cos(angle - Math.PI / 6), b.getY() - head * Math.sin(angle - Math.PI / 6));
			arrow.lineTo(b.getX(), b.getY());
			arrow.lineTo(b.getX() - head * Math.cos(angle + Math.PI / 6), b.getY() - head * Math.sin(angle + Math.PI / 6));
			return arrow;
		}
		default:
			return box;
		}
	}

	@Override
	public void draw(Graphics graphics, AffineTransform toView, boolean selected) {
		Shape shape = shape(toView);
		if (shape == null || !(graphics instanceof Graphics2D))
			return;
		Graphics2D g = (Graphics2D) graphics;
		// Arrows are never filled, because filling would close the open head path into a triangle.
		if (getShapeType() != ShapeType.ARROWS && fillColor != null && fillColor.getAlpha() > 0) {
			g.setColor(fillColor);
			g.fill(shape);
		}
		g.setColor(strokeColor);
		// Only the x scale is used, so under unequal x and y scaling the width follows x.
		g.setStroke(new BasicStroke((float) (thickness * toView.getScaleX()), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.draw(shape);
		// Handles show only on a finished annotation that is selected; hitTest's answer is not
		// needed here.
		if (selected && hasSecondAnchor())
			hitTest(g, toView, false);
	}

	/** Draws the handles at the anchors; extended: whether the mouse is on one of them. */
	public boolean hitTest(Graphics2D g2d, AffineTransform transform, boolean extended) {
		if (firstAnchor == null || secondAnchor == null)
			return false;
		RenderAttributes attr = new RenderAttributes(Color.GREEN, Color.BLACK, null, new BasicStroke(1.0F),
				AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F), null, null);
		Rectangle2D cursorRect = editor != null ? editor.getCursorRect() : null;
		// Only the centre of the cursor rectangle is compared with the handles.
		Point3 cursor = cursorRect == null ? null
				: new Point3((float) cursorRect.getCenterX(), (float) cursorRect.getCenterY());
		boolean hit = false;
		// |= does not short-circuit, so both handles are drawn even after the first one is hit.
		for (Point2D p : new Point2D[] { firstAnchor, secondAnchor })
			hit |= FeatureFlags2.drawHandle(true, cursor, g2d, new Point3((float) p.getX(), (float) p.getY()), attr, 15F, transform);
		// Without extended, it only draws and answers false.
		return extended && hit;
	}

	/** Whether the mouse is on the annotation's outline. */
	public boolean overlapsRectangle() {
		Rectangle2D cursor = editor != null ? editor.getCursorRect() : null;
		Shape shape = editor != null && editor.viewTransform != null ? shape(editor.viewTransform) : null;
		if (cursor == null || shape == null)
			return false;
		// Counts on the outline only: a cursor wholly inside the shape does not count.
		return shape.intersects(cursor) && !shape.contains(cursor);
	}
}
