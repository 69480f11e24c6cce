package unnamed;

import java.util.List;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;

/**
 * Fits a circle to points of a plane (their x and y): an algebraic least-squares fit (Kasa) gives the start, a
 * Levenberg-Marquardt fit of the distances from the circle refines it. The error is the root mean square of the
 * points' distances from the fitted circle.
 */
public final class CircleFitter {

	/**
	 * Caps both evaluations and iterations of the refinement. Reaching the cap makes the optimizer
	 * throw, and the algebraic start is kept.
	 */
	private static final int MAX_EVALUATIONS = 1000;

	private CircleFitter() {
	}

	/**
	 * The circle that fits the points best, or null for fewer than three points or points on a line. A start
	 * whose radius exceeds maxRadius by more than tenfold is taken as a line and gives null.
	 */
	public static CircleFit fit(List<? extends PointState> points, double maxRadius) {
		// Three points are the fewest that fix a circle.
		if (points == null || points.size() < 3)
			return null;
		int n = points.size();
		double[] x = new double[n];
		double[] y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = points.get(i).getX();
			y[i] = points.get(i).getY();
		}
		double[] start = algebraic(x, y);
		// A start radius ten times maxRadius is taken as a line. A maxRadius of zero or below
		// turns this test off. Example: maxRadius 5 rejects a start radius above 50.
		if (start == null || (maxRadius > 0 && start[2] > 10 * maxRadius))
			return null;
		double[] circle = refine(x, y, start);
		double sum = 0;
		for (int i = 0; i < n; i++) {
			// Signed distance from the circle line: positive outside, negative inside.
			double d = Math.hypot(x[i] - circle[0], y[i] - circle[1]) - circle[2];
			sum += d * d;
		}
		// RMS over all n points. Example: distances 1, -1, 0, 0 give sqrt(2/4) ≈ 0.71.
		return new Result(circle, Math.sqrt(sum / n), n);
	}

	/** Solves x^2 + y^2 + D x + E y + F = 0 in the least-squares sense: centre (-D/2, -E/2). */
	private static double[] algebraic(double[] x, double[] y) {
		int n = x.length;
		// Columns x, y, 1 stand for D, E, F; the right side is -(x^2 + y^2).
		RealMatrix a = new Array2DRowRealMatrix(n, 3);
		RealVector b = new ArrayRealVector(n);
		for (int i = 0; i < n; i++) {
			a.setEntry(i, 0, x[i]);
			a.setEntry(i, 1, y[i]);
			a.setEntry(i, 2, 1);
			b.setEntry(i, -(x[i] * x[i] + y[i] * y[i]));
		}
		// Points on one line make the columns dependent. The 1e-12 threshold reports that as
		// singular, and the fit gives null.
		QRDecomposition qr = new QRDecomposition(a, 1e-12);
		if (!qr.getSolver().isNonSingular())
			return null;
		RealVector s = qr.getSolver().solve(b);
		double cx = -s.getEntry(0) / 2;
		double cy = -s.getEntry(1) / 2;
		// r^2 = cx^2 + cy^2 - F. A zero, negative or NaN value means no real circle, which the
		// negated test also catches.
		double r2 = cx * cx + cy * cy - s.getEntry(2);
		if (!(r2 > 0))
			return null;
		return new double[] { cx, cy, Math.sqrt(r2) };
	}

	/** Minimises the distances of the points from the circle (cx, cy, r). */
	private static double[] refine(double[] x, double[] y, double[] start) {
		int n = x.length;
		// The residuals are d - r against a zero target, so the optimizer minimises the sum of
		// squared distances from the circle.
		LeastSquaresBuilder problem = new LeastSquaresBuilder().start(start).target(new double[n])
				.maxEvaluations(MAX_EVALUATIONS).maxIterations(MAX_EVALUATIONS).model(point -> {
					double cx = point.getEntry(0);
					double cy = point.getEntry(1);
					double r = point.getEntry(2);
					RealVector value = new ArrayRealVector(n);
					RealMatrix jacobian = new Array2DRowRealMatrix(n, 3);
					for (int i = 0; i < n; i++) {
						double dx = x[i] - cx;
						double dy = y[i] - cy;
						double d = Math.hypot(dx, dy);
						value.setEntry(i, d - r);
						// A point exactly at the centre has no direction. Its centre derivatives
						// stay zero rather than dividing by zero.
						if (d > 0) {
							// Derivative of |p - c| by cx is -dx/d, and by cy is -dy/d.
							jacobian.setEntry(i, 0, -dx / d);
							jacobian.setEntry(i, 1, -dy / d);
						}
						jacobian.setEntry(i, 2, -1);
					}
					return new Pair<>(value, jacobian);
				});
		try {
			LeastSquaresOptimizer.Optimum optimum = new LevenbergMarquardtOptimizer().optimize(problem.build());
			double[] circle = optimum.getPoint().toArray();
			// r and -r describe the same circle, and the optimizer may end on a negative radius.
			circle[2] = Math.abs(circle[2]);
			return circle;
		} catch (RuntimeException e) {
			// A failed or non-converging refinement falls back to the algebraic start.
			return start;
		}
	}

	/** A fitted circle: parameters x, y, radius, the error and the point count. */
	private static final class Result implements CircleFit {
		private final double[] parameters;
		private final double error;
		private int count;
		/**
		 * Three parameters: x, y, radius.
		 */
		private int dimension = 3;
		private double minimum;
		private double maximum;
		private double step;
		private double[] upperBounds;
		private double[] lowerBounds;
		private double[][] matrix;
		private Histogram annotation;

		Result(double[] parameters, double error, int count) {
			this.parameters = parameters;
			this.error = error;
			this.count = count;
		}

		@Override
		public double[] getParameters() {
			return parameters;
		}

		@Override
		public double getError() {
			return error;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void setCount(int count) {
			this.count = count;
		}

		@Override
		public int getDimension() {
			return dimension;
		}

		@Override
		public void setDimension(int dimension) {
			this.dimension = dimension;
		}

		@Override
		public double getMinimum() {
			return minimum;
		}

		@Override
		public void setMinimum(double minimum) {
			this.minimum = minimum;
		}

		@Override
		public double getMaximum() {
			return maximum;
		}

		@Override
		public void setMaximum(double maximum) {
			this.maximum = maximum;
		}

		@Override
		public void setStep(double step) {
			this.step = step;
		}

		@Override
		public double[] getUpperBounds() {
			return upperBounds;
		}

		@Override
		public void setUpperBounds(double[] bounds) {
			this.upperBounds = bounds;
		}

		@Override
		public void setLowerBounds(double[] bounds) {
			this.lowerBounds = bounds;
		}

		@Override
		public void setMatrix(double[][] matrix) {
			this.matrix = matrix;
		}

		@Override
		public Histogram getAnnotation() {
			return annotation;
		}

		@Override
		public void setAnnotation(Histogram annotation) {
			this.annotation = annotation;
		}
	}
}
