package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plans the path of a route (a {@link Ranged} group, LayoutBuilder.buildSheet): beyond each end of the route the
 * segment that continues it is sought along the point layers of the route context
 * ({@link LayoutBuilder#createSegmentItem} seeks beyond its first point, away from its second), and a segment found
 * continues the route at that end, its far end outermost. It also tells whether two pipe segments of a route meet so
 * that a bend joins them.
 */
public final class RoutePlanner {

	private RoutePlanner() {
	}

	/**
	 * Seeks the segments that continue the group's route beyond its ends and puts them into its path.
	 *
	 * @param routeFirst  whether the route is continued beyond its start (its first point)
	 * @param routeMiddle not read: the route's inner points stay as they are
	 * @param routeLast   whether the route is continued beyond its end (its last point)
	 * @return the number of ends continued; -1 when the route has no leg, the build was cancelled or no end was
	 *         continued
	 */
	public static int buildRoutes(RouteContext routeContext, Ranged group, List<AbstractMapFeature> features,
			boolean mirrored, int level, Map<CachedShape, CachedShape> shapeCache, boolean routeFirst,
			boolean routeMiddle, boolean routeLast, String prefix) {
		int count = group.getCount();
		// A route needs at least two points to have a leg. With fewer, -1 comes back and the group
		// is left untouched.
		if (count < 2) {
			return -1;
		}
		List<DoublePoint3> path = new ArrayList<>();
		// The work is done on copies. The group's points change only through setPoints at the end,
		// and only when an end was continued.
		for (int i = 0; i < count; i++) {
			path.add(new DoublePoint3(group.getPoint(i, false)));
		}
		int routed = 0;
		for (int end = 0; end < 2; end++) {
			// Checked before each end. A cancel after the first end drops what was found and
			// leaves the group as it was.
			if (routeContext.isCancelled()) {
				return -1;
			}
			if (!(end == 0 ? routeFirst : routeLast)) {
				continue;
			}
			DoublePoint3 tip = path.get(end == 0 ? 0 : path.size() - 1);
			// The tip's neighbour shows which way leads away from the route. End 0 inserts at the
			// front, so the last two points are still the original ones when end 1 reads them.
			DoublePoint3 inner = path.get(end == 0 ? 1 : path.size() - 2);
			// Each end gets its own output path (route-0 or route-1), but only in a detailed
			// context that has a base path.
			Path endPath = routeContext.detailed && routeContext.basePath != null
					? routeContext.basePath.resolve("route-" + end) : null;
			Cylinder2 segment = LayoutBuilder.createSegmentItem(tip, inner, group.getRadius(false), group.getCampaign(),
					null, routeContext, features, mirrored, level, shapeCache, end, endPath, prefix + "\t");
			if (segment != null) {
				DoublePoint3 near = segment.getEndpoint(0, false);
				DoublePoint3 far = segment.getEndpoint(1, false);
				// Orders the endpoints so that near is the one closer to the tip; on a tie the
				// segment's own order stays.
				if (far.distance(tip) < near.distance(tip)) {
					DoublePoint3 swap = near;
					near = far;
					far = swap;
				}
				// Example: with path [A, B] and a segment found near N, far F, the start gives [F,
				// N, A, B] and the end gives [A, B, N, F].
				path.addAll(end == 0 ? 0 : path.size(), end == 0 ? List.of(far, near) : List.of(near, far));
				routed++;
			}
		}
		// When no end was continued, the group keeps its points as they were.
		if (routed == 0) {
			return -1;
		}
		group.setPoints(path);
		return routed;
	}
	/**
	 * Whether two straight pipe segments run into each other so that a bend joins them (PipeBend.createBendBetween):
	 * their axes are not parallel and pass within the larger pipe radius of each other, each pipe's wall leaves a
	 * bore (thickness below radius), and the bend such a joint gets (inner radius 1.6 times the pipes' mean radius,
	 * as PipeBend.createBendFromPoints makes it) keeps within the inner-radius limits.
	 *
	 * @param pointA     a point on segment A's axis (an end)
	 * @param directionA the direction of segment A's axis
	 * @return true when a bend can join the two segments
	 */
	public static boolean segmentsConflict(DoublePoint3 pointA, DoublePoint3 pointB, DoubleVector3 directionA,
			DoubleVector3 directionB, double radiusA, double radiusB, double thicknessA, double thicknessB,
			double innerRadiusMin, double innerRadiusMax, double innerRadiusRatioMin) {
		DoublePoint3 nearestOnA = Distances.intersectLines(pointA, directionA, pointB, directionB, false);
		DoublePoint3 nearestOnB = Distances.intersectLines(pointB, directionB, pointA, directionA, false);
		// Without a nearest point on each axis there is no joint to bend around.
		if (nearestOnA == null || nearestOnB == null) {
			return false;
		}
		// When the axes' nearest points are farther apart than the larger radius, the pipes do not
		// meet.
		if (nearestOnA.distance(nearestOnB) > Math.max(radiusA, radiusB)) {
			return false;
		}
		// A wall at least as thick as the radius leaves no bore to join.
		if (thicknessA >= radiusA || thicknessB >= radiusB) {
			return false;
		}
		// Example: radii 2 and 4 give a mean of 3 and a bend inner radius of 4.8. The ratio test
		// passes whenever innerRadiusRatioMin is at most 1.6.
		double radius = 0.5 * (radiusA + radiusB);
		double bendInnerRadius = 1.6 * radius;
		return bendInnerRadius >= innerRadiusMin && bendInnerRadius <= innerRadiusMax
				&& bendInnerRadius >= innerRadiusRatioMin * radius;
	}
}
