package app.calib;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * The calibration of a camera: its intrinsic matrix (focal lengths and principal point), its
 * distortion coefficients and its lens model.
 */
public class CameraModel {

	public final Mat intrinsicMatrix;
	public final Mat distortion;
	public final ProjectionType projectionType;

	/** A pinhole camera with unit focal length, the principal point at the origin and no distortion. */
	public CameraModel() {
		this(Mat.eye(3, 3, CvType.CV_64F), Mat.zeros(1, 5, CvType.CV_64F), ProjectionType.PINHOLE);
	}

	public CameraModel(Mat intrinsicMatrix, Mat distortion, ProjectionType projectionType) {
		// The matrices are stored as given, not copied, so later changes by the caller show
		// through.
		this.intrinsicMatrix = intrinsicMatrix;
		this.distortion = distortion;
		this.projectionType = projectionType;
	}

	/**
	 * The intrinsic matrix layout is fx at (0,0), fy at (1,1), cx at (0,2) and cy at (1,2).
	 */
	public double getFocalX() { return intrinsicMatrix.get(0, 0)[0]; }

	public double getFocalY() { return intrinsicMatrix.get(1, 1)[0]; }

	public double getCenterX() { return intrinsicMatrix.get(0, 2)[0]; }

	public double getCenterY() { return intrinsicMatrix.get(1, 2)[0]; }
}
