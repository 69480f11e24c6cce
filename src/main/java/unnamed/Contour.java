package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple2d;

import geom.DoubleVector2;
import geom.Point2;

/**
 * The outline of a set of points in a plane, summed up by its two principal axes about the points' mean: the first line
 * runs along the direction in which the points spread most, the second across it, each from the lowest to the highest
 * projection of the points on it.
 */
public class Contour {

	private final List<Tuple2d> points = new ArrayList<>();
	private final Point2 firstStart, firstEnd, secondStart, secondEnd;

	/** The contour of the points (2D tuples such as {@link Point2}; other items are skipped). */
	public Contour(List<?> boundary) {
		// Items that are not Tuple2d are dropped, so a mixed list is allowed.
		for (Object item : boundary)
			if (item instanceof Tuple2d) points.add((Tuple2d) item);
		double cx = 0, cy = 0;
		for (Tuple2d p : points) {
			cx += p.x;
			cy += p.y;
		}
		// An empty list divides by 1 instead of 0. The mean and all four line ends are then (0,
		// 0).
		int n = Math.max(points.size(), 1);
		cx /= n;
		cy /= n;
		double sxx = 0, sxy = 0, syy = 0;
		for (Tuple2d p : points) {
			double dx = p.x - cx, dy = p.y - cy;
			sxx += dx * dx;
			sxy += dx * dy;
			syy += dy * dy;
		}
		// direction of the largest spread: the main eigenvector of the 2x2 covariance matrix
		double angle = 0.5 * Math.atan2(2 * sxy, sxx - syy);
		double ux = Math.cos(angle), uy = Math.sin(angle);
		double vx = -uy, vy = ux;
		// Starting at 0 is harmless because projections about the mean always reach ≤ 0 and ≥ 0.
		// In the example u is ±1.414, so the first line runs from (0,0) to (2,2).
		double minU = 0, maxU = 0, minV = 0, maxV = 0;
		for (Tuple2d p : points) {
			double dx = p.x - cx, dy = p.y - cy;
			double u = dx * ux + dy * uy, v = dx * vx + dy * vy;
			minU = Math.min(minU, u);
			maxU = Math.max(maxU, u);
			minV = Math.min(minV, v);
			maxV = Math.max(maxV, v);
		}
		firstStart = new Point2(cx + minU * ux, cy + minU * uy);
		firstEnd = new Point2(cx + maxU * ux, cy + maxU * uy);
		secondStart = new Point2(cx + minV * vx, cy + minV * vy);
		secondEnd = new Point2(cx + maxV * vx, cy + maxV * vy);
	}

	/** The direction the points run in: the first line, from its start to its end (the boundary's ray). */
	public DoubleVector2 centroid() {
		// The length is the first line's extent, for example (2,2) in the example above, not a
		// unit vector.
		return new DoubleVector2(firstEnd.x - firstStart.x, firstEnd.y - firstStart.y);
	}

	public Point2 getFirstLineStart() {
		// Each getter returns a new Point2, so callers cannot move the contour's points.
		return new Point2(firstStart);
	}

	public Point2 getFirstLineEnd() {
		return new Point2(firstEnd);
	}

	public Point2 getSecondLineStart() {
		return new Point2(secondStart);
	}

	public Point2 getSecondLineEnd() {
		return new Point2(secondEnd);
	}
}
