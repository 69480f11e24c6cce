package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import geom.DoublePoint3;
import geom.FloatPoint3;

/**
 * A route: a polyline through the point cloud (e.g. a traced pipe run). It keeps its points, a step
 * length, a weight (how well the points support it), a label, a lock, line display settings and the
 * radius of the pipe it follows. The boolean arguments of the getters ask for scaled values; a route
 * keeps world values, so they read the same.
 */
public class Ranged extends Node7 implements RouteResult {
	private final List<DoublePoint3> points = new ArrayList<>();
	private double length;
	private double weight;
	private double radius;
	private String label;
	private String comment;
	private boolean locked;
	private boolean closed;
	private float lineWidth = 1f;
	private int lineStyle;

	public Ranged(AppContext3 context, Campaign campaign) {
		super(context, campaign);
	}

	// ---------------------------------------------------------------- points

	/** Replaces the points; the list may hold double or float tuples. */
	public void setPoints(List<?> newPoints) {
		points.clear();
		if (newPoints != null)
			for (Object o : newPoints) {
				// Double and float tuples are copied into double points. Anything else, null
				// entries included, is skipped without error.
				if (o instanceof Tuple3d t)
					points.add(new DoublePoint3(t));
				else if (o instanceof Tuple3f t)
					points.add(new DoublePoint3(t));
			}
		invalidate();
	}

	public List<FloatPoint3> getPoints(boolean scaled) {
		// Each call returns new float copies. Changing them does not reach the route, and
		// precision drops to float.
		List<FloatPoint3> out = new ArrayList<>(points.size());
		for (DoublePoint3 p : points)
			out.add(new FloatPoint3(p));
		return out;
	}

	@Override
	public FloatPoint3 getPoint(int index, boolean scaled) {
		return new FloatPoint3(points.get(index));
	}

	/** Sets the points and the radius of the pipe around them. */
	public void setBounds(List<?> newPoints, float radius) {
		setPoints(newPoints);
		this.radius = radius;
	}

	/** A route reduced to one point with a radius around it. */
	public void setSphere(DoublePoint3 center, double radius) {
		// center must not be null, since List.of rejects null.
		setPoints(List.of(center));
		this.radius = radius;
	}

	public int getCount() {
		return points.size();
	}

	/** The number of levels (points) the route passes; one more than its segments. */
	public int getLevelCount() {
		return points.size();
	}

	public int pointCount() {
		return points.size();
	}

	public int getPointCount() {
		return points.size();
	}

	/** A route needs at least two points. */
	@Override
	public boolean isValid() {
		// A single point, as setSphere leaves, is not a valid route.
		return points.size() >= 2;
	}

	/** The length along the points. */
	public double getPathLength() {
		// This is the sum of segment lengths, e.g. (0,0,0)-(3,4,0)-(3,4,12) gives 5 + 12 = 17.
		// Fewer than two points give 0, and closing is not counted.
		double sum = 0;
		for (int i = 1; i < points.size(); i++)
			sum += points.get(i - 1).distance(points.get(i));
		return sum;
	}

	/** The centre of the points' bounds. */
	public DoublePoint3 getCenter(boolean scaled) {
		// With no points the result is the origin. Otherwise it is the box centre, not the mean:
		// points at x = 0, 1 and 10 give x = 5.
		if (points.isEmpty())
			return new DoublePoint3();
		double[] lo = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		double[] hi = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (DoublePoint3 p : points) {
			double[] c = { p.x, p.y, p.z };
			for (int i = 0; i < 3; i++) {
				lo[i] = Math.min(lo[i], c[i]);
				hi[i] = Math.max(hi[i], c[i]);
			}
		}
		return new DoublePoint3((lo[0] + hi[0]) / 2, (lo[1] + hi[1]) / 2, (lo[2] + hi[2]) / 2);
	}

	// ---------------------------------------------------------------- values

	/** The step length the route was traced with. */
	public double getLength() {
		return length;
	}

	public void setLength(double length, boolean notify) {
		this.length = length;
		if (notify)
			invalidateSettings();
	}

	public double getWeight(boolean scaled) {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	/** How much the route holds: its path length times the cross-section of its pipe. */
	public double getAmount() {
		// E.g. path 10 and radius 0.5 give 10 × π × 0.25 ≈ 7.85.
		return getPathLength() * Math.PI * radius * radius;
	}

	public double getRadius(boolean scaled) {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	@Override
	public String getLabel() {
		return label != null ? label : super.getLabel();
	}

	public void setLabel(String label, boolean notify) {
		this.label = label;
		if (notify)
			invalidateSettings();
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/** Routes have a length, so the report measures them. */
	public boolean isMeasurable() {
		return true;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	// ---------------------------------------------------------------- building

	/** Puts the route into a document, named when a name is given, and brings it up to date. */
	public void attach(Document3 document, String name, boolean select, boolean notify, boolean record,
			boolean refresh) {
		// With a null document the route's document is cleared and nothing is attached.
		setDocument(document);
		if (document != null)
			document.attach(this, notify);
		if (name != null && !name.isEmpty())
			setName(name, notify);
		if (refresh)
			refresh();
	}

	public void rebuild(boolean notify) {
		rebuild();
	}

	public void finalizeShape() {
		finish();
	}

	/** The frame the route's points are given in: its campaign's. */
	public Options2 getOptions() {
		return getCampaign();
	}

	// ---------------------------------------------------------------- as a route result

	@Override
	public double getSize(boolean scaled) {
		return getRadius(scaled);
	}

	@Override
	public void setSize(double size) {
		setRadius(size);
	}

	@Override
	public void setSegments(List<?> newPoints) {
		setPoints(newPoints);
	}

	@Override
	public void apply(double tolerance, boolean notify) {
		// Two points or fewer have nothing to drop. The first and last points are always kept.
		if (points.size() > 2) {
			boolean[] keep = new boolean[points.size()];
			keep[0] = true;
			keep[points.size() - 1] = true;
			// E.g. (0,0,0), (1,0.1,0), (2,0,0) with tolerance 0.2 drops the middle point, which
			// lies 0.1 off the line. With tolerance 0.05 the middle point is kept.
			simplify(0, points.size() - 1, tolerance, keep);
			List<DoublePoint3> kept = new ArrayList<>();
			for (int i = 0; i < points.size(); i++)
				if (keep[i])
					kept.add(points.get(i));
			setPoints(kept);
		}
		if (notify)
			refresh();
	}

	/** Douglas-Peucker: keeps the farthest point between first and last where it lies beyond the tolerance. */
	private void simplify(int first, int last, double tolerance, boolean[] keep) {
		// Starting at -1 makes the first inner point the farthest so far. With no inner points
		// index stays -1 and the recursion stops.
		double farthest = -1;
		int index = -1;
		DoublePoint3 a = points.get(first);
		DoublePoint3 b = points.get(last);
		for (int i = first + 1; i < last; i++) {
			DoublePoint3 p = points.get(i);
			double d = Geometry3.distanceToLine(p.x, p.y, p.z, a.x, a.y, a.z, b.x, b.y, b.z);
			if (d > farthest) {
				farthest = d;
				index = i;
			}
		}
		if (index >= 0 && farthest > tolerance) {
			keep[index] = true;
			simplify(first, index, tolerance, keep);
			// The split point is shared by both halves, so each half keeps its ends.
			simplify(index, last, tolerance, keep);
		}
	}

	@Override
	public Ranged scaled(double size) {
		// The copy has no context and is not attached. It keeps the points, label and campaign,
		// but not the length, weight, lock or line settings.
		Ranged copy = new Ranged(null, getCampaign());
		copy.setPoints(points);
		copy.setRadius(size);
		copy.setLabel(label, false);
		return copy;
	}

	/** A copy whose pipe is wider by the offset (the volume kept clear around the route). */
	public Ranged expand(double offset) {
		// E.g. radius 0.2 and offset 0.05 give a copy of radius 0.25. The route itself is
		// unchanged.
		return scaled(radius + offset);
	}

	@Override
	public void export(Document3 document, String name, boolean select, boolean notify, boolean record,
			boolean refresh) {
		attach(document, name, select, notify, record, refresh);
	}

	@Override
	public void notifyChange(ChangeKind kind, boolean notify) {
		if (notify)
			refresh();
		// Only structure and shape changes pass true. Other kinds still notify, with false.
		notifyChanged(kind == ChangeKind.STRUCTURE_MODIFIED || kind == ChangeKind.RECALCULATE_SHAPE);
	}

	/** Distance of a point from the pipe around the route: from its polyline less the radius. */
	@Override
	public double distanceTo(double x, double y, double z) {
		if (points.isEmpty())
			return Double.POSITIVE_INFINITY;
		double nearest = Double.POSITIVE_INFINITY;
		for (int i = 0; i < points.size(); i++) {
			DoublePoint3 a = points.get(i);
			// At the last point b equals a, so that segment is the point itself. A single point
			// gives the distance to that point.
			DoublePoint3 b = points.get(Math.min(i + 1, points.size() - 1));
			nearest = Math.min(nearest, segmentDistance(x, y, z, a, b));
		}
		// The result is negative inside the pipe, e.g. 0.1 from the axis with radius 0.3 gives
		// -0.2.
		return nearest - radius;
	}

	private static double segmentDistance(double x, double y, double z, DoublePoint3 a, DoublePoint3 b) {
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double dz = b.z - a.z;
		double lengthSquared = dx * dx + dy * dy + dz * dz;
		// t is the projection onto the segment as a fraction of its length. A zero-length segment
		// measures from a.
		double t = lengthSquared == 0 ? 0 : ((x - a.x) * dx + (y - a.y) * dy + (z - a.z) * dz) / lengthSquared;
		// t is clamped so points beyond the ends measure to the nearest end.
		t = Math.max(0, Math.min(1, t));
		return Math.sqrt(Math.pow(x - a.x - t * dx, 2) + Math.pow(y - a.y - t * dy, 2) + Math.pow(z - a.z - t * dz, 2));
	}
}
