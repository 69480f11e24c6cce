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

	public float floatX() {
		return (float) x;
	}

	public float floatY() {
		return (float) y;
	}
}
