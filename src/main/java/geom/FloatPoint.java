package geom;

import org.jogamp.vecmath.Point2f;

/** A point of the plane in float coordinates (the direction of a page). */
public class FloatPoint extends Point2f {

	private static final long serialVersionUID = 1L;

	public FloatPoint(float x, float y) {
		super(x, y);
	}

	/**
	 * This copies the coordinates, so later changes to other do not reach this point.
	 */
	public FloatPoint(FloatPoint other) {
		super(other);
	}
}
