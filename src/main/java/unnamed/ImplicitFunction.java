package unnamed;

import java.util.function.Predicate;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;

import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Matrix42;
import geometry.Mesh;
import geometry.Ray;
import geometry.Surface;

/**
 * A volume given as a signed distance function: negative (or zero) inside, positive outside, the value being the
 * distance from the border where the implementation knows it. Selections, clip volumes and nodes are such functions;
 * as a {@code Predicate<PointState>} a function keeps the points inside it (the display filters hand it on as is).
 * <p>
 * Implementations give the distance either as {@link #signedDistance} or as {@link #negatedValue} (the two names of
 * the same value); everything else has a default built on it. The tree members (children, leaves, surfaces, meshes)
 * concern functions that are nodes of the scene; a plain function has none.
 */
public interface ImplicitFunction extends Predicate<PointState> {

	// ---------------------------------------------------------------- the distance

	/** Signed distance of the point from the border: not above 0 inside. */
	default double signedDistance(double x, double y, double z) {
		// signedDistance and negatedValue call each other. An implementation must override at
		// least one, or a call recurses until the stack overflows.
		return negatedValue(x, y, z);
	}

	/** The signed distance under the name the complement of a function uses. */
	default double negatedValue(double x, double y, double z) {
		return signedDistance(x, y, z);
	}

	/** Distance of the point from the volume: 0 inside. */
	default double getDistance(double x, double y, double z) {
		// Clamped: every inside point, on the border or deep inside, gives 0.
		return Math.max(0.0, signedDistance(x, y, z));
	}

	default double getDistanceDirect(double x, double y, double z) {
		return getDistance(x, y, z);
	}

	default double clampedNegation(double x, double y, double z) {
		return getDistance(x, y, z);
	}

	default double evaluate(double x, double y, double z) {
		return clampedNegation(x, y, z);
	}

	default double getDistanceTo(FloatPoint3 p) {
		return getDistance(p.x, p.y, p.z);
	}

	/** Smallest distance of the corners and the centre of a box from the volume (0 where one lies inside). */
	default double minDistance(BoundingBox2 bounds) {
		// Only nine sample points are tried, so the result can exceed the true distance when the
		// volume meets the box between them.
		double distance = Double.POSITIVE_INFINITY;
		for (FloatPoint3 corner : bounds.getCorners())
			distance = Math.min(distance, getDistanceTo(corner));
		DoublePoint3 center = bounds.getCenter();
		return Math.min(distance, getDistance(center.x, center.y, center.z));
	}

	// ---------------------------------------------------------------- membership

	default boolean isInside(double x, double y, double z) {
		// Zero counts as inside, so points on the border are kept.
		return signedDistance(x, y, z) <= 0.0;
	}

	default boolean excludes(double x, double y, double z) {
		return !isInside(x, y, z);
	}

	default boolean containsPoint(double x, double y, double z) {
		return isInside(x, y, z);
	}

	default boolean containsPoint(FloatPoint3 p) {
		return isInside(p.x, p.y, p.z);
	}

	/** Whether the point lies inside; worldSpace is kept for nodes that hold their own frame. */
	default boolean containsPoint(float x, float y, float z, boolean worldSpace) {
		return isInside(x, y, z);
	}

	/** Whether the point, given in the local coordinates of a frame (null: world), lies inside. */
	default boolean containsPoint(double x, double y, double z, Options2 frame) {
		if (frame == null)
			return isInside(x, y, z);
		// The point is moved into world coordinates first, because the distance is taken there.
		DoublePoint3 world = Options2.toPoint(x, y, z, frame);
		return isInside(world.x, world.y, world.z);
	}

	/** Keeps the points that lie inside the volume. */
	@Override
	default boolean test(PointState point) {
		// A null point is rejected rather than tested.
		return point != null && isInside(point.getX(), point.getY(), point.getZ());
	}

	/** How a box lies relative to the volume, judged by its eight corners. */
	default Containment classify(BoundingBox2 box) {
		// A box that BoundingBox2.isValid rejects gives UNKNOWN without evaluating the function.
		if (!BoundingBox2.isValid(box))
			return Containment.UNKNOWN;
		int inside = 0;
		FloatPoint3[] corners = box.getCorners();
		for (FloatPoint3 corner : corners)
			if (containsPoint(corner))
				inside++;
		if (inside == corners.length)
			return Containment.INCLUDED;
		if (inside > 0)
			return Containment.PARTIALLY;
		DoublePoint3 center = box.getCenter();
		// Half the diagonal is the radius of a sphere around the centre that holds the whole box.
		// Only a centre farther outside than that gives EXCLUDED; otherwise PARTIALLY is kept,
		// since the volume may reach between the corners. Example: a box 0..2 on each axis has
		// radius sqrt(12)/2, about 1.73.
		double radius = box.getMin().distance(box.getMax()) / 2;
		return signedDistance(center.x, center.y, center.z) > radius ? Containment.EXCLUDED : Containment.PARTIALLY;
	}

	/** Whether the box lies wholly inside the volume. */
	default boolean contains(BoundingBox2 bounds) {
		return classify(bounds) == Containment.INCLUDED;
	}

	/** Whether the box meets the volume. */
	default boolean overlaps(BoundingBox2 bounds) {
		// UNKNOWN and PARTIALLY both count as meeting; only EXCLUDED rejects the box.
		return classify(bounds) != Containment.EXCLUDED;
	}

	default boolean logAndTest(BoundingBox2 bounds) {
		return contains(bounds);
	}

	/** Whether the box of the query, in the query's frame, meets the volume. */
	default boolean matches(Query query) {
		return query != null && overlaps(query.worldBounds());
	}

	/** Whether the volume has a finite extent. */
	default boolean isBounded() {
		return false;
	}

	// ---------------------------------------------------------------- position

	default boolean setPosition(float x, float y, float z, boolean fixPivot) {
		return false;
	}

	default boolean setPosition(geom.Coordinate position, boolean fixPivot) {
		return setPosition(position.getFloatX(), position.getFloatY(), position.getFloatZ(), fixPivot);
	}

	default FloatPoint3 getPosition() {
		return new FloatPoint3();
	}

	// ---------------------------------------------------------------- scene-node members (none for a plain function)

	default Matrix42 getSurface() {
		return null;
	}

	default void setSurface(Matrix42 surface) {
	}

	default void setSurface(Surface surface) {
		setSurface((Matrix42) surface);
	}

	default Matrix42 createSurface(Matrix4 transform, Settings3 settings, boolean keepVisible, boolean threaded,
			boolean rtStage) {
		return null;
	}

	default Matrix42 createSurfaceSimple(Matrix4 transform, Settings3 settings, boolean rtStage, boolean buildNormals) {
		return createSurface(transform, settings, true, false, rtStage);
	}

	default Surface buildSurface(Ray ray, Settings3 settings, boolean coarserToFiner, boolean statistics,
			boolean rebuild) {
		Matrix42 surface = createSurface(ray == null ? null : new Matrix4(ray), settings, true, coarserToFiner, rebuild);
		// A result that is already a Surface is returned as it is, any other result is wrapped,
		// and null stays null.
		return surface == null || surface instanceof Surface ? (Surface) surface : new Surface(surface);
	}

	default Surface buildSurfaceBasic(Ray ray, Settings3 settings, boolean coarserToFiner, boolean statistics) {
		return buildSurface(ray, settings, coarserToFiner, statistics, false);
	}

	default Mesh getMesh() {
		return null;
	}

	default MapObject getChild(int index) {
		return null;
	}

	default MapObject findChild(int index) {
		return getChild(index);
	}

	default MapObject findLeaf(int index) {
		return null;
	}

	default MapObject getParent(int index) {
		return null;
	}

	default void setChild(int index, MapObject child) {
	}

	default void setNode(int index, MapObject node) {
		setChild(index, node);
	}

	default boolean hasChild(int index) {
		return getChild(index) != null;
	}

	default int getDepth() {
		return 0;
	}

	default int getCount() {
		return 0;
	}

	default boolean isLeaf() {
		return getCount() == 0;
	}

	default boolean isEmpty() {
		return false;
	}

	default int getIndex() {
		return 0;
	}

	default int getFlags() {
		return 0;
	}

	default boolean hasFlag(int value) {
		return (getFlags() & value) != 0;
	}

	// ---------------------------------------------------------------- construction

	/** A box (given by its bounds in local coordinates) placed by a local-to-world matrix (null: identity). */
	static ImplicitFunction create(BoundingBox2 bounds, Matrix4 matrix) {
		return new BoxFunction(new BoundingBox2(bounds), matrix);
	}

	/** The function of a volume on its own, apart from the node or object that gives it. */
	static ImplicitFunction of(ImplicitFunction function) {
		// Forwards only signedDistance, classify and isBounded. Every tree and position member
		// falls back to the plain defaults, so the result has no children, surface or position.
		return function == null ? null : new ImplicitFunction() {
			@Override
			public double signedDistance(double x, double y, double z) {
				return function.signedDistance(x, y, z);
			}

			@Override
			public Containment classify(BoundingBox2 box) {
				return function.classify(box);
			}

			@Override
			public boolean isBounded() {
				return function.isBounded();
			}
		};
	}

	/**
	 * The union (smallest distance) or intersection (largest distance) of volumes; null entries are left out, and
	 * none at all gives null.
	 */
	static ImplicitFunction combine(SetOperator operator, ImplicitFunction[] functions) {
		ImplicitFunction[] parts = java.util.Arrays.stream(functions).filter(java.util.Objects::nonNull)
				.toArray(ImplicitFunction[]::new);
		if (parts.length == 0)
			return null;
		// A single remaining function is returned itself, without a wrapper.
		if (parts.length == 1)
			return parts[0];
		boolean union = operator == SetOperator.UNION;
		return new ImplicitFunction() {
			@Override
			public double signedDistance(double x, double y, double z) {
				// The start values are neutral for min and max, so the first part's distance
				// always replaces them. Example: distances -1 and 2 give -1 (inside) for a union
				// and 2 (outside) for an intersection.
				double value = union ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
				for (ImplicitFunction part : parts) {
					double d = part.signedDistance(x, y, z);
					value = union ? Math.min(value, d) : Math.max(value, d);
				}
				return value;
			}

			@Override
			public Containment classify(BoundingBox2 box) {
				boolean all = true;
				boolean any = false;
				for (ImplicitFunction part : parts) {
					Containment c = part.classify(box);
					// && binds tighter than ||. One INCLUDED part decides a union and one EXCLUDED
					// part decides an intersection, whatever the other parts give.
					if (union && c == Containment.INCLUDED || !union && c == Containment.EXCLUDED)
						return c;
					// all stays true only if every part gives the opposite answer: all EXCLUDED
					// for a union, all INCLUDED for an intersection.
					all &= c == (union ? Containment.EXCLUDED : Containment.INCLUDED);
					any |= c == Containment.UNKNOWN;
				}
				if (all)
					return union ? Containment.EXCLUDED : Containment.INCLUDED;
				// Any UNKNOWN part makes the whole UNKNOWN; otherwise the box is partly inside.
				return any ? Containment.UNKNOWN : Containment.PARTIALLY;
			}

			@Override
			public boolean isBounded() {
				// A union is bounded only when every part is; an intersection is bounded as soon
				// as one part is.
				for (ImplicitFunction part : parts)
					if (part.isBounded() != union)
						return !union;
				return union;
			}
		};
	}

	/** A box to test against a volume, in the local coordinates of a frame. */
	static Query createQuery(BoundingBox2 bounds, Options2 frame) {
		return new Query(bounds, frame);
	}

	/** A box in the local coordinates of a frame (null: world). */
	record Query(BoundingBox2 bounds, Options2 frame) {
		/** The world box that holds the query's box. */
		public BoundingBox2 worldBounds() {
			// With no frame or no box, the box is returned as it is.
			if (frame == null || bounds == null)
				return bounds;
			return new BoundingBox2(bounds).transform(Options2.buildMatrix(frame, true));
		}
	}

	/** A box in local coordinates, placed by a local-to-world matrix. */
	final class BoxFunction implements ImplicitFunction {
		private final BoundingBox2 bounds;
		private final Matrix4d toLocal;
		private final double scale;

		BoxFunction(BoundingBox2 bounds, Matrix4d toWorld) {
			this.bounds = bounds;
			this.toLocal = new Matrix4d();
			// A null matrix means the box already lies in world coordinates.
			if (toWorld == null)
				this.toLocal.setIdentity();
			else
				this.toLocal.invert(toWorld);
			double s = toWorld == null ? 1 : toWorld.getScale();
			// Distances measured in the box's own frame are multiplied by this factor to give
			// world units; a non-positive scale falls back to 1.
			this.scale = s > 0 ? s : 1;
		}

		@Override
		public double signedDistance(double x, double y, double z) {
			Point3d p = new Point3d(x, y, z);
			toLocal.transform(p);
			DoublePoint3 min = bounds.getMin();
			DoublePoint3 max = bounds.getMax();
			// Per axis, the larger of the two face distances: negative inside the slab, positive
			// past either face. Example: x range 0..10 and p.x = 12 give dx = max(-12, 2) = 2.
			double dx = Math.max(min.x - p.x, p.x - max.x);
			double dy = Math.max(min.y - p.y, p.y - max.y);
			double dz = Math.max(min.z - p.z, p.z - max.z);
			// Outside, the Euclidean length of the positive axis values; inside, the largest axis
			// value, which is negative. At most one of the two is non-zero. Example: in the cube
			// 0..10, point (13, 14, 5) gives sqrt(9 + 16) = 5, and point (5, 5, 5) gives -5.
			double outside = Math.sqrt(sq(Math.max(dx, 0)) + sq(Math.max(dy, 0)) + sq(Math.max(dz, 0)));
			double inside = Math.min(Math.max(dx, Math.max(dy, dz)), 0);
			return (outside + inside) * scale;
		}

		private static double sq(double v) {
			return v * v;
		}

		@Override
		public boolean isBounded() {
			// Bounded exactly when the box is valid; the matrix plays no part.
			return BoundingBox2.isValid(bounds);
		}
	}
}
