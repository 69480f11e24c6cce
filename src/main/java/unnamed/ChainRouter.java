package unnamed;

import app.render.IsolationFilter;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes one segment of a layout from a start point along the points of the layers (LayoutBuilder.createSegmentItem,
 * the quick way without the cut search): the points ahead of the start, within a cone about the direction, set how far
 * the segment reaches.
 */
public final class ChainRouter {

	private ChainRouter() {
	}

	/**
	 * Routes a segment from the start in the direction: the layer points in a box reaching ahead of the start
	 * ({@link ScaleTable#boxSize} of the radius, as the cut search looks) that lie within the cone's angle of the
	 * direction are gathered; the segment runs from the start along the direction to the farthest of them. The
	 * builder, the output path and name and the spacing constraints are not used: the caller places the segment.
	 *
	 * @param coneAngle the largest angle (radians) between the direction and the way to a point taken
	 * @return the segment (not placed), or null when fewer than {@link Config#minMembers} points lie in the cone
	 */
	public static Cylinder2 routeSegment(DoublePoint3 start, DoubleVector3 direction, double coneAngle, double radius,
			List<SettingsBase> layers, List<AbstractMapFeature> features, Campaign campaign, ElementBuilder builder,
			boolean mirrored, int level, Path path, String name, ConstraintSet constraints, GroupedLog log,
			String prefix) {
		DoubleVector3 axis = new DoubleVector3(direction);
		// A zero direction has no axis, so nothing is routed.
		if (axis.lengthSquared() == 0.0) {
			return null;
		}
		axis.normalize();
		double reach = ScaleTable.boxSize(radius);
		Transform frame = new Transform();
		frame.setNormal(axis, false);
		frame.setPosition(start);
		List<AbstractMapFeature> filters = new ArrayList<>();
		filters.add(new IsolationFilter(Analysis.create(frame, campaign, reach / 2.0, reach / 2.0, (float) reach)));
		List<PointState> points = CloudUtils.buildLayersScaled(filters, layers, features, campaign, mirrored, level, null, 0,
				Segment::new, null, ScaleTable.cellSize(radius), 1);
		// along equals |way|·cos θ, so a point stays when θ is at most the cone angle: at 30° a
		// point at 45°, way (1,1,0) on axis x, has along 1 below 0.866 × 1.414 ≈ 1.22 and is
		// dropped.
		double cosLimit = Math.cos(coneAngle);
		double farthest = 0.0;
		int members = 0;
		if (points != null) {
			for (PointState point : points) {
				DoubleVector3 way = new DoubleVector3(point.getX() - start.x, point.getY() - start.y, point.getZ() - start.z);
				double along = way.dot(axis);
				// Points at or behind the start are dropped even when the cone is wider than 90°,
				// where the cosine is negative.
				if (along <= 0.0 || along < cosLimit * way.length()) {
					continue;
				}
				members++;
				// The segment's length is the farthest projection on the axis, not the farthest
				// straight distance.
				farthest = Math.max(farthest, along);
			}
		}
		if (members < Config.minMembers) {
			return null;
		}
		// The end always lies on the axis line through the start.
		DoublePoint3 end = new DoublePoint3(start.x + axis.x * farthest, start.y + axis.y * farthest, start.z + axis.z * farthest);
		if (log != null) {
			log.addAndLog("route", prefix + members + " points ahead, segment of " + farthest, true);
		}
		return LayoutBuilder.createEdgeItem(start, end, campaign, radius);
	}
}
