package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A flat shape (a polygon) on a plane in space: the plane's frame is {@link #getHeader()}, the 2D bounds of
 * the projected outline are {@link #getIndexTable()}, and 2D queries work in the plane's x/y coordinates.
 * The static helpers read and write polygons kept as flat x,y,z arrays.
 */
public interface GeoShapeContract {
	Transform getHeader();

	BoundingBox2 getIndexTable();

	boolean isValid();

	boolean isReady();

	boolean contains(double x, double y);

	double distance(double x, double y);

	int getCount();

	float getLevel(int n);

	float getMaxLevel(int n);

	float getSum(int n);

	float getAverage(int n);

	float getVariance(int n);

	float getMinimum();

	float getMaximum();

	float getMedian();

	float getStdDev();

	List<Integer> getRanks();

	default Transform getTransform() {
		return getHeader();
	}

	/**
	 * The getMin/getMax accessors below read the bounds without a check; hasBounds tells whether
	 * they are usable.
	 */
	default boolean hasBounds() {
		return BoundingBox2.isValid(getIndexTable());
	}

	default float getMinX() {
		return (float) getIndexTable().getMin().x;
	}

	default float getMinY() {
		return (float) getIndexTable().getMin().y;
	}

	default float getMaxX() {
		return (float) getIndexTable().getMax().x;
	}

	default float getMaxY() {
		return (float) getIndexTable().getMax().y;
	}

	/** The vertex order of the outline (see {@link #getRanks()}); sorted copies it. */
	default List<Integer> computeIds(boolean sorted) {
		List<Integer> ranks = getRanks();
		if (ranks == null)
			return null;
		// A copy, so sorting never changes the shape's own order.
		List<Integer> ids = new ArrayList<>(ranks);
		if (sorted)
			ids.sort(null);
		return ids;
	}

	/**
	 * Signed distance of a point in space from the shape: its distance from the plane, or, where the point
	 * projects outside the outline, the distance to the outline combined with it; negative inside.
	 */
	default double evaluate(double x, double y, double z) {
		Transform t = getHeader();
		double lx = t.localX(x, y, z), ly = t.localY(x, y, z), lz = t.localZ(x, y, z);
		// Inside the outline: on the plane the result is minus the distance to the edges, off it
		// the height above or below.
		if (contains(lx, ly))
			return lz == 0 ? -distance(lx, ly) : Math.abs(lz);
		double d = distance(lx, ly);
		// Outside the outline, the in-plane distance and the height combine as a hypotenuse, e.g.
		// 3 and 4 give 5.
		return Math.sqrt(d * d + lz * lz);
	}

	/** Whether a point in space projects into the outline (along the normal of the shape's frame). */
	default boolean contains(double x, double y, double z) {
		Transform t = getHeader();
		return t != null && contains(t.localX(x, y, z), t.localY(x, y, z));
	}

	/** The length of the outline's edge from vertex n to the next. */
	default double getEdgeLength(int n) {
		return getVariance(n);
	}

	/** Distance of a point in space from the outline within the plane: 0 where it projects inside, else to the edges. */
	default double radialDistance(double x, double y, double z) {
		Transform t = getHeader();
		if (t == null)
			return Double.POSITIVE_INFINITY;
		double lx = t.localX(x, y, z), ly = t.localY(x, y, z);
		return contains(lx, ly) ? 0 : distance(lx, ly);
	}

	/**
	 * Where the ray from the origin along the direction meets the shape, no farther than maxDistance; a one-sided
	 * shape is met only from the side its normal faces. The hit carries the normal, turned towards the ray.
	 * @return the hit, or null where the ray misses
	 */
	default Record findHit(geom.DoublePoint3 origin, geom.DoubleVector3 direction, boolean twoSided, double maxDistance) {
		Transform t = getHeader();
		if (t == null || origin == null || direction == null)
			return null;
		geom.DoubleVector3 normal = t.getDirection();
		double along = normal.dot(direction);
		// A ray parallel to the plane never meets it. A one-sided shape is also missed from
		// behind, where the ray runs with the normal.
		if (along == 0 || (!twoSided && along > 0))
			return null;
		// Height over the plane divided by the normal part of the direction, scaled to the ray's
		// length. Origin 2 above, direction (0,0,-1), normal (0,0,1): -2 / -1 * 1 = 2.
		double distance = -t.localZ(origin.x, origin.y, origin.z) / along * direction.length();
		// Hits behind the origin or beyond maxDistance count as misses.
		if (distance < 0 || distance > maxDistance)
			return null;
		double scale = distance / direction.length();
		geom.DoublePoint3 point = new geom.DoublePoint3(origin.x + scale * direction.x, origin.y + scale * direction.y,
				origin.z + scale * direction.z);
		if (!contains(point.x, point.y, point.z))
			return null;
		MutableBasePoint hit = new MutableBasePoint();
		hit.addPoint(point);
		if (along > 0)
			normal.negate();
		hit.setNormal(new geom.FloatVector3(normal));
		return hit;
	}

	/** The same as {@link #findHit}, under the name the drawn shapes call it by. */
	default Record findNearest(geom.DoublePoint3 origin, geom.DoubleVector3 direction, boolean twoSided,
			double maxDistance) {
		return findHit(origin, direction, twoSided, maxDistance);
	}

	/** Whether (x, y) lies inside the outline through the vertices (getLevel(i), getMaxLevel(i)) (even-odd rule). */
	default boolean containsPoint(double x, double y) {
		int n = getCount();
		boolean inside = false;
		// j trails i by one and starts at the last vertex, so the closing edge is tested too.
		for (int i = 0, j = n - 1; i < n; j = i++) {
			double xi = getLevel(i), yi = getMaxLevel(i);
			double xj = getLevel(j), yj = getMaxLevel(j);
			// Only edges that straddle the line through y are tested, which also keeps yj - yi
			// from being zero in the division.
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
				inside = !inside;
		}
		return inside;
	}

	/** Distance of (x, y) from the outline's edges (infinite for a shape without vertices). */
	default double computeDistance(double x, double y) {
		int n = getCount();
		// One vertex gives the distance to that point. With no vertices the loop does not run and
		// the result stays infinite.
		if (n == 1)
			return Math.hypot(x - getLevel(0), y - getMaxLevel(0));
		double nearest = Double.POSITIVE_INFINITY;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			nearest = Math.min(nearest,
					Geometry3.segmentDistance(x, y, getLevel(i), getMaxLevel(i), getLevel(j), getMaxLevel(j)));
		}
		return nearest;
	}

	/**
	 * The point of the shape nearest to (x, y) in its plane: (x, y) itself inside the outline, else the nearest
	 * point of the outline's edges; null for a shape without vertices.
	 */
	default Record locate(double x, double y) {
		int n = getCount();
		if (n == 0)
			return null;
		MutableBasePoint nearest = new MutableBasePoint();
		if (contains(x, y)) {
			nearest.setPosition((float) x, (float) y, 0f);
			return nearest;
		}
		double best = Double.POSITIVE_INFINITY;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			double ax = getLevel(i), ay = getMaxLevel(i);
			double dx = getLevel(j) - ax, dy = getMaxLevel(j) - ay;
			double lengthSquared = dx * dx + dy * dy;
			// Projection onto the edge, clamped to [0, 1]; a zero-length edge uses its start. Edge
			// (0,0)-(2,0) and point (3,1) give t = 1.5, clamped to 1: (2,0).
			double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / lengthSquared));
			double px = ax + t * dx, py = ay + t * dy;
			double d = Math.hypot(x - px, y - py);
			if (d < best) {
				best = d;
				nearest.setPosition((float) px, (float) py, 0f);
			}
		}
		return nearest;
	}

	/** Whether the shape is valid and has vertices. */
	default boolean checkReady() {
		return isValid() && getCount() > 0;
	}

	/** Writes the vertex count and the x, y of each vertex; false when the buffer has no room. */
	default boolean writeTo(java.nio.ByteBuffer buffer) {
		int n = getCount();
		// 4 bytes for the count and 8 per vertex, so 3 vertices need 28 bytes. Nothing is written
		// when they don't fit.
		if (buffer.remaining() < Integer.BYTES + 2 * Float.BYTES * n)
			return false;
		buffer.putInt(n);
		for (int i = 0; i < n; i++)
			buffer.putFloat(getLevel(i)).putFloat(getMaxLevel(i));
		return true;
	}

	/** Unsigned distance of a point in space from the shape. */
	default double distanceTo(double x, double y, double z) {
		return Math.abs(evaluate(x, y, z));
	}

	/** Copies the x,y,z of vertex index out of a flat array. */
	static void copyVertex(double[] coords, int index, double[] into) {
		// Vertex i starts at 3 * i, so vertex 2 takes elements 6, 7 and 8.
		into[0] = coords[3 * index];
		into[1] = coords[3 * index + 1];
		into[2] = coords[3 * index + 2];
	}

	static void readVertex(double[] coords, int index, double[] into) {
		copyVertex(coords, index, into);
	}

	/** Writes the x,y,z of vertex index into a flat array. */
	static void writeVertex(double[] coords, int index, double[] vertex) {
		coords[3 * index] = vertex[0];
		coords[3 * index + 1] = vertex[1];
		coords[3 * index + 2] = vertex[2];
	}

	/**
	 * A flat x,y,z array of vertices given as vecmath tuples or 3-element arrays; null when the list is null
	 * or holds anything else.
	 */
	static double[] toDoubleArray(List<?> vertices) {
		if (vertices == null)
			return null;
		double[] coords = new double[3 * vertices.size()];
		for (int i = 0; i < vertices.size(); i++) {
			Object v = vertices.get(i);
			// An entry of another type, or an array with fewer than three numbers, turns the whole
			// result into null.
			if (v instanceof Tuple3d t)
				writeVertex(coords, i, new double[] { t.x, t.y, t.z });
			else if (v instanceof Tuple3f t)
				writeVertex(coords, i, new double[] { t.x, t.y, t.z });
			else if (v instanceof double[] a && a.length >= 3)
				writeVertex(coords, i, a);
			else if (v instanceof float[] a && a.length >= 3)
				writeVertex(coords, i, new double[] { a[0], a[1], a[2] });
			else
				return null;
		}
		return coords;
	}

	/**
	 * The indices of the vertices that remain when each vertex equal to the one before it (and a last
	 * vertex that repeats the first, closing the ring) is dropped.
	 */
	static List<Integer> toIndexList(double[] coords) {
		List<Integer> indices = new ArrayList<>();
		int n = coords.length / 3;
		for (int i = 0; i < n; i++) {
			// Only runs of equal neighbours collapse; an equal vertex further on is kept.
			// Comparison is exact.
			if (!indices.isEmpty() && sameVertex(coords, indices.get(indices.size() - 1), i))
				continue;
			indices.add(i);
		}
		// Trailing copies of the first vertex are dropped, but one vertex always remains.
		while (indices.size() > 1 && sameVertex(coords, indices.get(0), indices.get(indices.size() - 1)))
			indices.remove(indices.size() - 1);
		return indices;
	}

	private static boolean sameVertex(double[] c, int a, int b) {
		return c[3 * a] == c[3 * b] && c[3 * a + 1] == c[3 * b + 1] && c[3 * a + 2] == c[3 * b + 2];
	}

	/** Whether a point in space lies in the shape or no farther from it than the tolerance ({@link #evaluate}). */
	default boolean isNear(double x, double y, double z, double tolerance) {
		// The result is signed, so a point inside the outline on the plane passes even at
		// tolerance 0.
		return getHeader() != null && evaluate(x, y, z) <= tolerance;
	}
}
