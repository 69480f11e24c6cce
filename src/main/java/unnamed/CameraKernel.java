package unnamed;

import geom.DoublePoint3;
import geom.Matrix4;
import geom.Point2;

/**
 * A panorama camera at a point: it sees all around (a full turn across, a half turn up, as the equirectangular
 * images it renders), from its eye, and its view transform moves the world so that the camera is at the origin.
 * The scale is the focal length of one pixel's angle.
 */
public class CameraKernel extends RenderKernel {
	private final DoublePoint3 center;
	private final Options2 options;
	private final double scale;

	/** @param options the frame the centre is given in (null: the world) */
	public CameraKernel(DoublePoint3 center, Options2 options, double scale) {
		// The centre is copied, so later changes to the caller's point do not move the camera.
		this.center = new DoublePoint3(center);
		this.options = options;
		this.scale = scale;
	}

	/** The angles the camera covers, across and up, in radians. */
	public Point2 getGridSize() {
		// For example, a full-turn image 4096 pixels wide spans 2π across and π up.
		return new Point2(2 * Math.PI, Math.PI);
	}

	public double getScale() {
		return scale;
	}

	@Override
	public Filter3 getFilter() {
		return new PlanarLayer(center, options, 0, Quality.EYE_BASED);
	}

	/**
	 * Only a translation: the panorama's axes stay aligned with the frame's axes.
	 */
	@Override
	public Matrix4 getTransform() {
		Matrix4 t = Distances.identity();
		t.setTranslation(new org.jogamp.vecmath.Vector3d(-center.x, -center.y, -center.z));
		return t;
	}
}
