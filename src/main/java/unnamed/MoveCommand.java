package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * The steps a view's camera can be moved by from the overlay buttons of {@link ControlPanel}: along the camera's
 * own axes, eye and pivot together, by a tenth of the distance between them.
 */
public enum MoveCommand {
	MOVE_RIGHT, MOVE_LEFT, MOVE_UP, MOVE_DOWN, MOVE_FORWARD, MOVE_BACKWARD;

	/** Moves the camera of the view one step. */
	public void apply(CaptureSource source) {
		AppearanceFactory canvas = source.getCanvas();
		DoubleVector3 forward = new DoubleVector3();
		DoublePoint3 eye = new DoublePoint3();
		DoubleVector3 up = new DoubleVector3();
		canvas.getCamera(forward, eye, up, null);
		DoublePoint3 pivot = canvas.getPivot();
		// The step is a tenth of the eye-to-pivot distance, but at least 0.1, so the camera still
		// moves when the eye sits on the pivot. A distance of 50 gives 5; a distance of 0.3 gives
		// 0.1.
		double step = Math.max(0.1, eye.distance(pivot) / 10);
		DoubleVector3 right = new DoubleVector3();
		// Right is forward × up. It is zero when the two are parallel, which the length check
		// below allows for.
		right.cross(forward, up);
		DoubleVector3 offset;
		switch (this) {
			case MOVE_RIGHT: offset = right; break;
			case MOVE_LEFT: offset = right; step = -step; break;
			// Up is copied because the original goes to lookAt unscaled. Forward and right are not
			// needed after scaling, so they are used directly.
			case MOVE_UP: offset = new DoubleVector3(up); break;
			case MOVE_DOWN: offset = new DoubleVector3(up); step = -step; break;
			case MOVE_FORWARD: offset = forward; break;
			default: offset = forward; step = -step; break;
		}
		// A zero vector is left as it is rather than normalized, so the step then adds nothing.
		if (offset.lengthSquared() > 0)
			offset.normalize();
		offset.scale(step);
		// Eye and pivot move by the same offset, which keeps the view direction and the distance
		// between them.
		eye.add(offset);
		pivot.add(offset);
		canvas.lookAt(eye, pivot, up);
		source.setNeedsRefresh(true);
	}
}
