package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plans the path of a route (a {@link Ranged} group, LayoutBuilder.buildSheet): each leg between two of the route's
 * points is routed along the point layers of the route context ({@link LayoutBuilder#createSegmentItem}), and the
 * segment found takes its place in the route's path between the leg's ends. It also tells whether two pipe segments
 * of a route meet so that a bend joins them.
 */
public final class RoutePlanner {

	private RoutePlanner() {
	}

	/**
	 * Routes the legs of the group's path and puts the routed path into the group.
	 *
	 * @param routeFirst  whether the first leg (the start of the route) is routed
	 * @param routeMiddle whether the legs between the first and the last are routed
	 * @param routeLast   whether the last leg (the end of the route) is routed; a route of one leg is routed when
	 *                    its start or its end is
	 * @return the number of legs routed; -1 when the route has no leg, the build was cancelled or no leg was routed
	 */
	public static int buildRoutes(RouteContext routeContext, Ranged group, List<AbstractMapFeature> features,
			boolean mirrored, int level, Map<CachedShape, CachedShape> shapeCache, boolean routeFirst,
			boolean routeMiddle, boolean routeLast, String prefix) {
		int count = group.getCount();
		if (count < 2) {
			return -1;
		}
		List<DoublePoint3> path = new ArrayList<>();
		path.add(new DoublePoint3(group.getPoint(0, false)));
		int routed = 0;
		for (int leg = 0; leg + 1 < count; leg++) {
			if (routeContext.isCancelled()) {
				return -1;
			}
			DoublePoint3 from = new DoublePoint3(group.getPoint(leg, false));
			DoublePoint3 to = new DoublePoint3(group.getPoint(leg + 1, false));
			boolean first = leg == 0;
			boolean last = leg + 2 == count;
			boolean wanted = first && routeFirst || last && routeLast || !first && !last && routeMiddle;
			if (wanted) {
				Path legPath = routeContext.detailed && routeContext.basePath != null
						? routeContext.basePath.resolve("route-" + leg) : null;
				Cylinder2 segment = LayoutBuilder.createSegmentItem(from, to, group.getRadius(false), group.getCampaign(),
						null, routeContext, features, mirrored, level, shapeCache, leg, legPath, prefix + "\t");
				if (segment != null) {
					path.add(segment.getEndpoint(0, false));
					path.add(segment.getEndpoint(1, false));
					routed++;
				}
			}
			path.add(to);
		}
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
		if (nearestOnA == null || nearestOnB == null) {
			return false;
		}
		if (nearestOnA.distance(nearestOnB) > Math.max(radiusA, radiusB)) {
			return false;
		}
		if (thicknessA >= radiusA || thicknessB >= radiusB) {
			return false;
		}
		double radius = 0.5 * (radiusA + radiusB);
		double bendInnerRadius = 1.6 * radius;
		return bendInnerRadius >= innerRadiusMin && bendInnerRadius <= innerRadiusMax
				&& bendInnerRadius >= innerRadiusRatioMin * radius;
	}
}
