package app.calib;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * The calibrated pose of a handle (a marker that {@link ImageAligner} photographs): its 3x3 rotation, row by row,
 * and its translation, under the handle's own number and the number of the image that shows it.
 */
public class Handle {

	private final int id;

	private final int index;

	private final double[] rotation;

	private final double[] translation;

	public Handle(final int id, final int index, final double[] rotation, final double[] translation) {
		this.id = id;
		this.index = index;
		// Copied, so later changes to the caller's arrays leave the handle as it is.
		this.rotation = rotation.clone();
		this.translation = translation.clone();
	}

	/** The pose as a 4x4 matrix (R | t) with the bottom row 0 0 0 1. */
	public Mat getMatrix() {
		final Mat matrix = Mat.eye(4, 4, CvType.CV_64F);
		for (int row = 0; row < 3; row++) {
			// rotation must hold 9 values row by row (row r at 3r to 3r+2), and translation 3.
			matrix.put(row, 0, rotation[row * 3], rotation[row * 3 + 1], rotation[row * 3 + 2], translation[row]);
		}
		return matrix;
	}
}
