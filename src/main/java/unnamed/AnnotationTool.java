package unnamed;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * An annotation of the {@link ScreenshotEditor}: drawn over the screenshot from a first anchor (where the mouse was
 * pressed) to a second one (where it was released), in image coordinates; complete once both are set.
 */
public abstract class AnnotationTool {
	protected final ScreenshotEditor editor;
	protected Point2D firstAnchor;
	protected Point2D secondAnchor;

	protected AnnotationTool(ScreenshotEditor editor) {
		this.editor = editor;
	}

	public abstract ShapeType getType();

	/** Draws the annotation; toView maps image coordinates onto the graphics; selected: with its handles. */
	public abstract void draw(Graphics g, AffineTransform toView, boolean selected);

	public boolean isComplete() {
		return firstAnchor != null && secondAnchor != null;
	}

	public int getCursorType() {
		return Cursor.CROSSHAIR_CURSOR;
	}

	/** The mouse was pressed at the image point: the annotation starts there. */
	public void press(Point2D p) {
		// Only the first press counts; later presses don't move the start.
		if (firstAnchor == null)
			firstAnchor = p;
	}

	/** The mouse was dragged to the image point. */
	public void drag(Point2D p) {
	}

	/** The mouse was released at the image point: the annotation ends there unless it has no size. */
	public void release(Point2D p) {
		// A release at the start point leaves the annotation incomplete. A later release replaces
		// the second anchor.
		if (firstAnchor != null && !firstAnchor.equals(p))
			secondAnchor = p;
	}
}
