package app.calib;

import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleValueChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunctionGradient;
import org.apache.commons.math3.optim.nonlinear.scalar.gradient.NonLinearConjugateGradientOptimizer;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;

/**
 * The points of a camera pose fit: 3D points, where the image shows them, which of them take part
 * (indices), and the pose (rotation and translation vectors) and focal length being fitted. The
 * image points are taken relative to the principal point. {@link #fit} minimises the squared
 * reprojection error ({@link ReprojectionError}) with its gradient ({@link ReprojectionGradient}).
 */
public class CalibrationData {

	final MatOfPoint3f objectPoints;
	final MatOfPoint2f imagePoints;
	/** the indices (one column, CV_32S) of the points that take part */
	final Mat indices;
	final MatOfDouble distCoeffs;
	/**
	 * Zero until fit writes the fitted values.
	 */
	final Mat rvec = Mat.zeros(3, 1, CvType.CV_64F);
	final Mat tvec = Mat.zeros(3, 1, CvType.CV_64F);
	/** the projection of the object points with the last parameters */
	MatOfPoint2f projected = new MatOfPoint2f();

	private double focal;
	private double error = Double.NaN;

	public CalibrationData(MatOfPoint3f objectPoints, MatOfPoint2f imagePoints, Mat indices, MatOfDouble distCoeffs) {
		this.objectPoints = objectPoints;
		this.imagePoints = imagePoints;
		this.indices = indices;
		// Without coefficients, five zeros are used: no distortion.
		this.distCoeffs = distCoeffs != null ? distCoeffs : new MatOfDouble(0, 0, 0, 0, 0);
	}

	/** @return the squared reprojection error of the parameters (rvec, tvec, focal) */
	public double errorOf(double[] params) {
		return new ReprojectionError(this).value(params);
	}

	/** @return the gradient of the squared reprojection error at the parameters */
	public double[] gradientOf(double[] params) {
		return new ReprojectionGradient(this).value(params);
	}

	/**
	 * Fits the pose and the focal length from the starting values.
	 * @param start rvec (3), tvec (3) and focal length (1)
	 * @param maxEvaluations the most evaluations the optimiser may make
	 * @return the fitted parameters, in the same order
	 */
	public double[] fit(double[] start, int maxEvaluations) {
		NonLinearConjugateGradientOptimizer optimizer = new NonLinearConjugateGradientOptimizer(
				NonLinearConjugateGradientOptimizer.Formula.POLAK_RIBIERE, new SimpleValueChecker(1e-12, 1e-12));
		// Polak-Ribière conjugate gradient stops when the error changes by less than 1e-12,
		// relative or absolute, between iterations. Going past maxEvaluations throws
		// TooManyEvaluationsException, leaving the fields unchanged.
		PointValuePair best = optimizer.optimize(new MaxEval(maxEvaluations),
				new ObjectiveFunction(new ReprojectionError(this)),
				new ObjectiveFunctionGradient(new ReprojectionGradient(this)),
				GoalType.MINIMIZE, new InitialGuess(start));
		// p holds 7 values: rvec in 0-2, tvec in 3-5 and focal in 6, so start must have the same
		// layout.
		double[] p = best.getPoint();
		rvec.put(0, 0, p[0], p[1], p[2]);
		tvec.put(0, 0, p[3], p[4], p[5]);
		focal = p[6];
		// The squared error as minimised, not an RMS.
		error = best.getValue();
		return p;
	}

	public Mat getRotation() { return rvec; }

	public Mat getTranslation() { return tvec; }

	public double getFocal() { return focal; }

	/** @return the squared reprojection error of the last fit, NaN before one */
	public double getError() { return error; }
}
