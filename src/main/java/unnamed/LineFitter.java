package unnamed;

import java.util.List;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple3d;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** Fits a line to points of a plane (principal axes of their spread), and matches rectangles by their edges. */
public final class LineFitter {

	private LineFitter() {
	}

	/**
	 * The line through the points: its origin is their centroid, or the given point when fixedOrigin is set; the
	 * first axis runs along their largest spread, the second across it. With scaled the axes are as long as the
	 * standard deviation of the points along them, else of unit length. Null for fewer than two points, or when the
	 * spread along the line is not above minSpread.
	 */
	public static LineFitResult fit(List<?> points, boolean fixedOrigin, double originX, double originY,
			double minSpread, boolean scaled) {
		if (points == null || points.size() < 2)
			return null;
		int n = points.size();
		double[] xs = new double[n];
		double[] ys = new double[n];
		for (int i = 0; i < n; i++) {
			Object p = points.get(i);
			// Only x and y are read, even from 3D points; an element of any other type makes the
			// whole fit null.
			if (p instanceof Tuple2d t) {
				xs[i] = t.x;
				ys[i] = t.y;
			} else if (p instanceof Tuple3d t) {
				xs[i] = t.x;
				ys[i] = t.y;
			} else {
				return null;
			}
		}
		double cx = originX;
		double cy = originY;
		// With a fixed origin the spread is measured about that point, not about the centroid.
		if (!fixedOrigin) {
			cx = 0;
			cy = 0;
			for (int i = 0; i < n; i++) {
				cx += xs[i];
				cy += ys[i];
			}
			cx /= n;
			cy /= n;
		}
		double sxx = 0, sxy = 0, syy = 0;
		for (int i = 0; i < n; i++) {
			double dx = xs[i] - cx;
			double dy = ys[i] - cy;
			sxx += dx * dx;
			sxy += dx * dy;
			syy += dy * dy;
		}
		// Divided by n, not n - 1.
		sxx /= n;
		sxy /= n;
		syy /= n;
		// eigenvalues of the 2x2 covariance
		double mean = (sxx + syy) / 2;
		// max(0, ...) keeps rounding from taking the square root of a tiny negative.
		double root = Math.sqrt(Math.max(0, (sxx - syy) * (sxx - syy) / 4 + sxy * sxy));
		double major = mean + root;
		double minor = Math.max(0, mean - root);
		// Written as !(>) so that a NaN spread also gives null. minSpread bounds a variance: 0.01
		// means a standard deviation of 0.1.
		if (!(major > minSpread))
			return null;
		// The angle of the major axis of the covariance.
		double angle = 0.5 * Math.atan2(2 * sxy, sxx - syy);
		double ux = Math.cos(angle);
		double uy = Math.sin(angle);
		double firstLength = scaled ? Math.sqrt(major) : 1;
		double secondLength = scaled ? Math.sqrt(minor) : 1;
		// The second axis is the first turned 90° counter-clockwise.
		return new LineFitResult(new DoublePoint3(cx, cy, 0), new DoubleVector3(ux * firstLength, uy * firstLength, 0),
				new DoubleVector3(-uy * secondLength, ux * secondLength, 0));
	}

	/** Whether a rectangle of the given width and height has the two edge lengths (either way round) within tolerance. */
	public static boolean fits(double width, double height, double edgeA, double edgeB, double tolerance) {
		// && binds tighter than ||, so either orientation of the rectangle may match.
		return Math.abs(width - edgeA) <= tolerance && Math.abs(height - edgeB) <= tolerance
				|| Math.abs(width - edgeB) <= tolerance && Math.abs(height - edgeA) <= tolerance;
	}
}
