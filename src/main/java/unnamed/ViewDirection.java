package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * The fixed sides a view's camera can be turned to look from (overlay buttons of {@link ControlPanel}): the
 * direction the camera then looks along, in world axes with z up; it keeps looking at the same pivot, from the
 * same distance.
 */
public enum ViewDirection {
	/**
	 * Each vector is the direction the camera looks along: FRONT looks along +y, and UP looks down
	 * from above.
	 */
	FRONT(0, 1, 0), RIGHT(-1, 0, 0), BACK(0, -1, 0), LEFT(1, 0, 0), UP(0, 0, -1), DOWN(0, 0, 1), LEFT_45(1, 1, 0),
	RIGHT_45(-1, 1, 0);

	private final DoubleVector3 direction;

	ViewDirection(double x, double y, double z) {
		direction = new DoubleVector3(x, y, z);
		// Diagonals become unit length: LEFT_45 is about (0.707, 0.707, 0).
		direction.normalize();
	}

	public DoubleVector3 getDirection() {
		// A copy, so callers cannot change the constant's vector.
		return new DoubleVector3(direction);
	}

	/** Turns the camera of the canvas to look along this direction at its pivot. */
	public void applyTo(AppearanceFactory canvas) {
		DoublePoint3 pivot = canvas.getPivot();
		DoublePoint3 eye = new DoublePoint3();
		canvas.getCamera(null, eye, null, null);
		double distance = eye.distance(pivot);
		// An eye on the pivot gives no distance; 10 keeps the new eye off the pivot.
		if (distance == 0)
			distance = 10;
		DoublePoint3 from = new DoublePoint3(pivot.x - direction.x * distance, pivot.y - direction.y * distance,
				pivot.z - direction.z * distance);
		// For UP and DOWN, world z would be parallel to the view direction, so y serves as up.
		DoubleVector3 up = direction.z == 0 ? new DoubleVector3(0, 0, 1) : new DoubleVector3(0, 1, 0);
		canvas.lookAt(from, pivot, up);
	}
}
