package unnamed;

import app.render.IsolationFilter;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatVector3;
import geom.Matrix4;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Number comparisons of the fitting code: whether a radius is within a tolerance, whether two radii agree
 * within a fraction of their size, whether two values are equal up to rounding.
 */
public final class Stats {

	/** Relative difference below which two values count as equal. */
	static final double EPSILON = 1e-6;

	private Stats() {
	}

	/** @return whether the value does not exceed the threshold (a valid radius is at most the tolerance) */
	public static boolean withinTolerance(double value, double tolerance) {
		// Compares the absolute value: -0.3 with tolerance 0.5 is within.
		return Math.abs(value) <= tolerance;
	}

	/**
	 * @param fraction allowed difference as a fraction of the larger of the two values
	 * @return whether the two values differ by no more than that fraction
	 */
	public static boolean withinTolerance(double value, double reference, double fraction) {
		// Relative to the larger magnitude: 10 and 10.5 with fraction 0.1 differ by 0.5, within
		// 1.05. Two zeros pass; NaN never does.
		return Math.abs(value - reference) <= fraction * Math.max(Math.abs(value), Math.abs(reference));
	}

	/** @return whether the two values are equal up to rounding */
	public static boolean approxEqual(double a, double b) {
		// a == b covers equal infinities. Their difference is NaN, which the tolerance test
		// rejects.
		return a == b || withinTolerance(a, b, EPSILON);
	}

	/**
	 * Fits the cross-section circle of a pipe at a point of the cloud. The points of the sources within radius of the
	 * point are gathered (as {@link PlaneFit#fitFromScene} gathers them); for each direction of an icosphere, the
	 * points within half the slice depth of the plane through the point across that direction are fitted with a
	 * circle ({@link CircleDetector#fitCircle}). The best fit wins: its transform's direction is the pipe's axis.
	 *
	 * @param maxError the largest fit error a circle may have
	 * @param settings the radii a circle may have (minWeight to pathWeight) and whether a fit's error is weighed by
	 *                 the number of points it rests on
	 * @param refine   try only the directions across the surface normal at the point (a plane fit of the points)
	 * @param tried    when given, every circle fitted is added to it
	 * @param flags    the colour flags the points are gathered with
	 * @return the best circle, or null when no direction gives one
	 */
	public static FittedCircle fitCircle(DoublePoint3 coordinate, double radius, double maxError, double sliceDepth,
			FitSettings settings, Campaign campaign, List<SettingsBase> sources, List<AbstractMapFeature> blockers,
			boolean strict, int sampleSize, ProgressWorker feedback, Map<CachedShape, CachedShape> cache,
			boolean refine, List<FittedCircle> tried, int flags) {
		SphereObject region = new SphereObject(null, campaign);
		region.setRadius(radius, false);
		region.placeAt(coordinate, campaign, false);
		// Bounds recomputed after the radius and placement are set, so the isolation filter sees
		// the sphere where it now is.
		region.recomputeBounds();
		List<AbstractMapFeature> filters = new ArrayList<>();
		filters.add(new IsolationFilter(region));
		Map<SettingsBase, List<PointState>> layers = CloudUtils.buildLayerMap(filters, sources, blockers, flags, strict,
				sampleSize, feedback, 0, BasePoint::new, cache);
		// No layer map means no points to fit, hence no circle.
		if (layers == null)
			return null;
		List<PointState> points = new ArrayList<>();
		for (Map.Entry<SettingsBase, List<PointState>> layer : layers.entrySet()) {
			Matrix4 transform = AppContext5.matrixBetween(layer.getKey().getStyle(), campaign);
			for (PointState point : layer.getValue()) {
				// A layer with no transform to the campaign is used as is. Otherwise each point is
				// wrapped in a Record carrying the transform.
				if (transform == null) {
					points.add(point);
					continue;
				}
				Record moved = Record.fromPoint(point);
				moved.setTransform(transform);
				points.add(moved);
			}
		}
		DoubleVector3 normal = null;
		if (refine) {
			PlaneFit plane = PlaneFit.fitPlane(points, Config.minSamples, true);
			// Only a valid plane limits the directions; otherwise every direction is tried.
			if (plane != null && plane.valid)
				normal = plane.axis;
		}
		FittedCircle best = null;
		double bestScore = Double.POSITIVE_INFINITY;
		// The normals of a level-2 icosphere are the candidate axis directions.
		for (FloatVector3 each : Icosphere.createIcosphere(2).normals) {
			DoubleVector3 direction = new DoubleVector3(each);
			direction.normalize();
			// one direction of each opposite pair
			if (direction.z < 0 || direction.z == 0 && (direction.y < 0 || direction.y == 0 && direction.x < 0))
				continue;
			// |cos| above 0.5 means within 60 degrees of the normal. Only directions at least 60
			// degrees from it, across the surface, are kept.
			if (normal != null && Math.abs(direction.dot(normal)) > 0.5)
				continue;
			Transform frame = new Transform();
			frame.setOrigin(coordinate);
			frame.setDirection(direction, false);
			List<PointState> slice = new ArrayList<>();
			for (PointState point : points) {
				DoublePoint3 p = point.getPoint3d();
				// Keeps a slab sliceDepth thick centred on the plane: depth 0.02 keeps |z| up to
				// 0.01. The kept points are projected to the plane's local x and y.
				if (Math.abs(frame.localZ(p.x, p.y, p.z)) <= sliceDepth / 2)
					slice.add(new Point2D2(frame.localX(p.x, p.y, p.z), frame.localY(p.x, p.y, p.z)));
			}
			FittedCircle circle = CircleDetector.fitCircle(slice, null, frame, maxError, settings.minWeight(),
					settings.pathWeight());
			if (circle == null)
				continue;
			if (tried != null)
				tried.add(circle);
			// Weighted scoring divides by the slice size: error 2.0 over 40 points scores 0.05.
			// This favours fits resting on more points.
			double score = settings.weighted() ? circle.fit.getError() / slice.size() : circle.fit.getError();
			// Strictly less, so on a tie the earlier direction stays.
			if (score < bestScore) {
				best = circle;
				bestScore = score;
			}
		}
		return best;
	}
}
