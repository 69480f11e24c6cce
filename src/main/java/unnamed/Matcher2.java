package unnamed;

import geom.DoublePoint3;
import geom.Matrix4;
import geom.Point2;

import java.util.List;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Picking on the screen: which vertex or edge of a shape lies under the mouse, how far a world point shows from
 * a mouse position, and whether an annotation's point matches clicked points or segments. World points are first
 * moved by an optional transform, then projected through the view's canvas ({@link AppearanceFactory#project});
 * distances and tolerances are in pixels, except for the annotation matches, whose tolerance is the annotation's
 * scale in pixels at its point (in world units when it has no view).
 */
public final class Matcher2 {

	private Matcher2() {
	}

	/** @return the distance in pixels between a screen point and where the world point shows; infinite when it does not show */
	public static double distance(Point2 screen, DoublePoint3 point, Matrix4 transform, SceneView view) {
		if (view == null || point == null) {
			// Infinity means the point never wins a nearest-distance comparison.
			return Double.POSITIVE_INFINITY;
		}
		Point2 shown = project(point, transform, view.getCanvas());
		return shown == null ? Double.POSITIVE_INFINITY : shown.distance(screen);
	}

	/** @return the index of the vertex nearest to (x, y) within the tolerance and its distance in pixels; null when none is */
	public static Pair<Integer, Double> nearest(int x, int y, List<?> points, Matrix4 transform, SceneView view, double tolerance) {
		return view == null ? null : findNearest(x, y, points, transform, view.getCanvas(), tolerance);
	}

	/** @see #nearest(int, int, List, Matrix4, SceneView, double) */
	public static Pair<Integer, Double> findNearest(int x, int y, List<?> points, Matrix4 transform, AppearanceFactory view,
			double tolerance) {
		if (points == null || view == null) {
			return null;
		}
		Point2 mouse = new Point2(x, y);
		int best = -1;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (int i = 0; i < points.size(); i++) {
			// Entries that are not 3D points, and points that do not project, are skipped.
			Point2 shown = project(toPoint(points.get(i)), transform, view);
			if (shown == null) {
				continue;
			}
			double d = shown.distance(mouse);
			// The tolerance is inclusive. The strict < keeps the earlier index when two distances
			// tie.
			if (d <= tolerance && d < bestDistance) {
				best = i;
				bestDistance = d;
			}
		}
		return best < 0 ? null : new Pair<>(best, bestDistance);
	}

	/** @return the distance in pixels from (x, y) to where the world point shows, or infinity when that is beyond the threshold */
	public static double distanceToPoint(int x, int y, double px, double py, double pz, AppearanceFactory view, double threshold) {
		if (view == null) {
			return Double.POSITIVE_INFINITY;
		}
		Point2 shown = view.project(new DoublePoint3(px, py, pz));
		if (shown == null) {
			return Double.POSITIVE_INFINITY;
		}
		double d = shown.distance(new Point2(x, y));
		// A distance beyond the threshold is reported as infinity, not as its value.
		return d <= threshold ? d : Double.POSITIVE_INFINITY;
	}

	/**
	 * @param closed whether the points are a closed outline whose last point may repeat the first: the repeat is not
	 *               picked on its own
	 * @return the index of the vertex nearest to (x, y) within the threshold, or -1
	 */
	public static int nearestVertex(int x, int y, List<?> points, Matrix4 transform, boolean closed, AppearanceFactory view,
			double threshold) {
		if (points == null) {
			return -1;
		}
		List<?> pickable = points;
		// In a closed outline such as A, B, C, D, A, the repeated last point is dropped. A click
		// there then returns index 0, not 4, and the other indices are unchanged.
		if (closed && points.size() > 1 && toPoint(points.get(0)).equals(toPoint(points.get(points.size() - 1)))) {
			pickable = points.subList(0, points.size() - 1);
		}
		// A null view also ends here as -1.
		Pair<Integer, Double> found = findNearest(x, y, pickable, transform, view, threshold);
		return found == null ? -1 : found.getKey();
	}

	/** @see #nearestVertex(int, int, List, Matrix4, boolean, AppearanceFactory, double) */
	public static int hitVertex(int x, int y, List<?> points, Matrix4 transform, boolean closed, AppearanceFactory view,
			double threshold) {
		return nearestVertex(x, y, points, transform, closed, view, threshold);
	}

	/**
	 * @return the index i of the edge from point i to the next one (the last edge closes an outline of three or more
	 *         points) that passes nearest to (x, y) within the threshold, or -1
	 */
	public static int nearestEdge(int x, int y, List<?> points, Matrix4 transform, AppearanceFactory view, double threshold) {
		// Fewer than two points have no edge.
		if (points == null || view == null || points.size() < 2) {
			return -1;
		}
		int n = points.size();
		Point2[] shown = new Point2[n];
		for (int i = 0; i < n; i++) {
			shown[i] = project(toPoint(points.get(i)), transform, view);
		}
		// Two points give one edge, not the same segment twice. Three or more give n edges, the
		// last closing back to point 0. For example, 4 points give edges 0 to 3, and edge 3 runs
		// from point 3 to point 0.
		int edges = n > 2 ? n : 1;
		int best = -1;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (int i = 0; i < edges; i++) {
			Point2 a = shown[i];
			Point2 b = shown[(i + 1) % n];
			// An edge with an end that does not show on screen is skipped.
			if (a == null || b == null) {
				continue;
			}
			double d = segmentDistance(x, y, a.x, a.y, b.x, b.y);
			if (d <= threshold && d < bestDistance) {
				best = i;
				bestDistance = d;
			}
		}
		return best;
	}

	/** @see #nearestEdge(int, int, List, Matrix4, AppearanceFactory, double) */
	public static int hitEdge(int x, int y, List<?> points, Matrix4 transform, AppearanceFactory view, double threshold) {
		return nearestEdge(x, y, points, transform, view, threshold);
	}

	/**
	 * @param worldAligned whether the clicked points are world points; otherwise they are offsets from the anchor
	 * @return whether one of the clicked points matches the annotation's point
	 */
	public static boolean matchesPoints(DoublePoint3 point, List<DoublePoint3> clicked, Matrix4 transform, boolean worldAligned,
			AppearanceFactory view, DoublePoint3 anchor, double scale, Annotation annotation) {
		if (point == null || clicked == null) {
			return false;
		}
		for (DoublePoint3 c : clicked) {
			if (c != null && matchesPoint(point, place(c, transform, worldAligned, anchor), view, scale, annotation)) {
				return true;
			}
		}
		return false;
	}

	/** @return whether the clicked point lies within the annotation's tolerance of its point */
	public static boolean matchesPoint(DoublePoint3 point, DoublePoint3 clicked, AppearanceFactory view, double scale,
			Annotation annotation) {
		if (point == null || clicked == null) {
			return false;
		}
		// The comparison is in world units. The tolerance turns the pixel scale into a world
		// length at the point.
		return point.distance(clicked) <= tolerance(point, view, scale);
	}

	/** @return whether the annotation's point lies within its tolerance of the segment */
	public static boolean matchesSegment(DoublePoint3 point, DoublePoint3 start, DoublePoint3 end, Matrix4 transform,
			boolean worldAligned, AppearanceFactory view, DoublePoint3 anchor, double scale, Annotation annotation) {
		if (point == null || start == null || end == null) {
			return false;
		}
		DoublePoint3 a = place(start, transform, worldAligned, anchor);
		DoublePoint3 b = place(end, transform, worldAligned, anchor);
		double lengthSquared = a.distanceSquared(b);
		// A zero-length segment keeps t at 0 and is compared as the single point a.
		double t = 0;
		if (lengthSquared > 0) {
			t = ((point.x - a.x) * (b.x - a.x) + (point.y - a.y) * (b.y - a.y) + (point.z - a.z) * (b.z - a.z)) / lengthSquared;
			// t is clamped so the nearest point lies on the segment, not on the line through it.
			// For example, with a=(0,0,0), b=(10,0,0) and point (12,3,0), t=1.2 becomes 1, giving
			// nearest (10,0,0) at about 3.6.
			t = Math.max(0, Math.min(1, t));
		}
		DoublePoint3 nearest = new DoublePoint3(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), a.z + t * (b.z - a.z));
		return point.distance(nearest) <= tolerance(point, view, scale);
	}

	/** @return whether the annotation's point lies in the box the segment spans, widened by the tolerance */
	public static boolean matchesSegmentBounds(DoublePoint3 point, DoublePoint3 start, DoublePoint3 end, Matrix4 transform,
			boolean worldAligned, AppearanceFactory view, DoublePoint3 anchor, double scale, Annotation annotation) {
		if (point == null || start == null || end == null) {
			return false;
		}
		DoublePoint3 a = place(start, transform, worldAligned, anchor);
		DoublePoint3 b = place(end, transform, worldAligned, anchor);
		double tol = tolerance(point, view, scale);
		// This is an axis-by-axis box test, looser than matchesSegment: a point near a box corner
		// but far from the segment still matches.
		return within(point.x, a.x, b.x, tol) && within(point.y, a.y, b.y, tol) && within(point.z, a.z, b.z, tol);
	}

	private static boolean within(double v, double a, double b, double tol) {
		return v >= Math.min(a, b) - tol && v <= Math.max(a, b) + tol;
	}

	/** The annotation's scale in pixels turned into a world length at the point; the scale itself without a view. */
	private static double tolerance(DoublePoint3 point, AppearanceFactory view, double scale) {
		return view == null ? scale : scale * view.getScale(point, null);
	}

	private static DoublePoint3 place(DoublePoint3 p, Matrix4 transform, boolean worldAligned, DoublePoint3 anchor) {
		// The caller's point is copied before the anchor and transform are applied, so it is left
		// as it was.
		DoublePoint3 result = new DoublePoint3(p);
		// The anchor offset is added before the transform, so offsets are transformed together
		// with it.
		if (!worldAligned && anchor != null) {
			result.add(anchor);
		}
		if (transform != null) {
			transform.transform(result);
		}
		return result;
	}

	private static Point2 project(DoublePoint3 point, Matrix4 transform, AppearanceFactory view) {
		if (point == null) {
			return null;
		}
		if (transform != null) {
			// Only a copy is given to the transform, never the caller's point.
			point = new DoublePoint3(point);
			transform.transform(point);
		}
		return view.project(point);
	}

	private static DoublePoint3 toPoint(Object p) {
		// A DoublePoint3 is returned as is, not copied. Other types give null.
		if (p instanceof DoublePoint3 d) {
			return d;
		}
		if (p instanceof Tuple3d t) {
			return new DoublePoint3(t);
		}
		if (p instanceof Tuple3f t) {
			return new DoublePoint3(t);
		}
		return null;
	}

	private static double segmentDistance(double px, double py, double ax, double ay, double bx, double by) {
		double dx = bx - ax, dy = by - ay;
		double lengthSquared = dx * dx + dy * dy;
		// t is clamped to [0, 1], and a zero-length segment measures to a. For example, a=(0,0),
		// b=(4,0) and p=(2,3) give t=0.5 and distance 3.
		double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / lengthSquared));
		double cx = ax + t * dx - px, cy = ay + t * dy - py;
		return Math.sqrt(cx * cx + cy * cy);
	}
}
