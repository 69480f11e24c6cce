package geom;

import org.jogamp.vecmath.Point2d;

/** A point in a plane, in doubles. */
public class Point2 extends Point2d implements Coord {
	private static final long serialVersionUID = 1L;

	public Point2() {
	}

	public Point2(double x, double y) {
		super(x, y);
	}

	public Point2(Point2 other) {
		super(other);
	}

	/** The point at the other one's coordinates (a float point of the screen or an image, or longitude and latitude). */
	public Point2(java.awt.geom.Point2D other) {
		// A Point2D.Float's values widen to double exactly.
		super(other.getX(), other.getY());
	}

	public float floatX() {
		// Narrowed to float, so large or finely divided values round.
		return (float) x;
	}

	public float floatY() {
		return (float) y;
	}
}
