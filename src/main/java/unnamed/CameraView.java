package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** A saved camera of the 3D view: where it stands, where it looks and its up direction. */
public class CameraView {

	private final DoublePoint3 position;
	private final DoubleVector3 direction;
	private final DoubleVector3 up;

	/**
	 * Copied on the way in and on the way out, so a saved view cannot be changed through its
	 * values.
	 */
	public CameraView(DoublePoint3 position, DoubleVector3 direction, DoubleVector3 up) {
		this.position = new DoublePoint3(position);
		this.direction = new DoubleVector3(direction);
		this.up = new DoubleVector3(up);
	}

	public DoublePoint3 getPosition() { return new DoublePoint3(position); }

	public DoubleVector3 getDirection() { return new DoubleVector3(direction); }

	public DoubleVector3 getUp() { return new DoubleVector3(up); }
}
