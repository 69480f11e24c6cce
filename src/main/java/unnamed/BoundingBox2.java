package unnamed;

import java.util.List;
import java.util.function.BiPredicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import geom.DoublePoint3;
import geom.FloatPoint3;

/**
 * An axis-aligned 3D box, grown point by point. A new box is empty (min above max) until something is included.
 */
public class BoundingBox2 {

	/**
	 * Infinite start values make the first included point set both min and max, and make an empty
	 * box fail every contains test.
	 */
	protected double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
	protected double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
	/** Spacing of the points the box was grown from, 0 when unknown. */
	protected double resolution;

	/** An empty box. */
	public BoundingBox2() {
	}

	/** A copy of the other box (empty for null). */
	public BoundingBox2(BoundingBox2 other) {
		set(other);
	}

	/** The box from one corner to the opposite one. */
	public BoundingBox2(Tuple3d corner, Tuple3d opposite) {
		// The corners may be given in either order, because include sorts each axis.
		include(corner);
		include(opposite);
	}

	// ---- static helpers ----

	/** True when this box is not empty and has finite bounds. */
	public boolean isValid() {
		return isValid(this);
	}

	/** True when the box is not null, not empty and has finite bounds. */
	public static boolean isValid(BoundingBox2 box) {
		// Infinite bounds also fail, so a box grown from an infinite point is not valid even
		// though it is not empty.
		return box != null && !box.isEmpty() && Double.isFinite(box.minX) && Double.isFinite(box.minY)
				&& Double.isFinite(box.minZ) && Double.isFinite(box.maxX) && Double.isFinite(box.maxY)
				&& Double.isFinite(box.maxZ);
	}

	/** True when there is a stored box with content. */
	public static boolean exists(BoundingBox2 box) {
		return box != null && !box.isEmpty();
	}

	/** A copy of the stored box, an empty box for none. */
	public static BoundingBox2 load(BoundingBox2 box) {
		return new BoundingBox2(box);
	}

	/** A copy of the box, or null for none. */
	public static BoundingBox2 copyOf(BoundingBox2 box) {
		return box == null ? null : new BoundingBox2(box);
	}

	// ---- content ----

	public boolean isEmpty() {
		// Empty when any axis has min above max. A single point (min equal to max) is not empty.
		return minX > maxX || minY > maxY || minZ > maxZ;
	}

	public boolean isNonEmpty() {
		return !isEmpty();
	}

	/** Makes this box a copy of the other (empty for null). */
	public void set(BoundingBox2 other) {
		if (other == null) {
			clear();
			return;
		}
		minX = other.minX;
		minY = other.minY;
		minZ = other.minZ;
		maxX = other.maxX;
		maxY = other.maxY;
		maxZ = other.maxZ;
		// The resolution is copied too; clear does not reset it.
		resolution = other.resolution;
	}

	/** Moves the box so that its lowest corner is at the point, keeping its size (a point box if it was empty). */
	public void setOrigin(Tuple3d corner) {
		// Sizes are read before the move. An empty box has size 0 and so becomes a point box.
		double sx = getSizeX(), sy = getSizeY(), sz = getSizeZ();
		minX = corner.x;
		minY = corner.y;
		minZ = corner.z;
		maxX = minX + sx;
		maxY = minY + sy;
		maxZ = minZ + sz;
	}

	/** Makes the box a cube of half-size extent from its lowest corner. */
	public void setExtent(double extent) {
		// An empty box starts from 0, 0, 0: extent 1.5 then gives a cube from 0 to 3. A negative
		// extent leaves the box empty.
		if (isEmpty()) minX = minY = minZ = 0;
		maxX = minX + 2 * extent;
		maxY = minY + 2 * extent;
		maxZ = minZ + 2 * extent;
	}

	public void clear() {
		minX = minY = minZ = Double.POSITIVE_INFINITY;
		maxX = maxY = maxZ = Double.NEGATIVE_INFINITY;
	}

	public BoundingBox2 copy() {
		return new BoundingBox2(this);
	}

	/** Grows the box to hold the point. */
	public void include(double x, double y, double z) {
		// These are separate ifs, not else-if, so that the first point sets both min and max.
		if (x < minX) minX = x;
		if (y < minY) minY = y;
		if (z < minZ) minZ = z;
		if (x > maxX) maxX = x;
		if (y > maxY) maxY = y;
		if (z > maxZ) maxZ = z;
	}

	public void include(Tuple3d p) {
		if (p != null) include(p.x, p.y, p.z);
	}

	public void include(Tuple3f p) {
		if (p != null) include(p.x, p.y, p.z);
	}

	/** Grows the box to hold the point given as an x, y, z array. */
	public void include(double[] xyz) {
		// Only the first three values are read; a shorter array throws.
		if (xyz != null) include(xyz[0], xyz[1], xyz[2]);
	}

	/** Grows the box to hold the points whose flag is 1 (all points where the flags are null), as the fits weigh them. */
	public void compute(List<?> points, short[] used) {
		// When CollectionUtil gives no reader, the box stays unchanged.
		BiPredicate<Object, double[]> reader = CollectionUtil.getPredicate(points);
		if (reader == null) return;
		double[] p = new double[3];
		// used must be at least as long as the list; a flag other than 1 leaves its point out.
		for (int i = 0; i < points.size(); i++)
			if ((used == null || used[i] == 1) && reader.test(points.get(i), p)) include(p[0], p[1], p[2]);
	}

	/**
	 * Makes the box whole before a scan works in it: an axis shrunk past itself (min above max, finite) becomes the
	 * flat slice at its middle; an empty box stays empty.
	 */
	public void prepare() {
		// For example, min 4 and max 2 both become 3. Infinite bounds are skipped, so an empty box
		// stays empty.
		if (Double.isFinite(minX) && Double.isFinite(maxX) && minX > maxX) minX = maxX = (minX + maxX) / 2;
		if (Double.isFinite(minY) && Double.isFinite(maxY) && minY > maxY) minY = maxY = (minY + maxY) / 2;
		if (Double.isFinite(minZ) && Double.isFinite(maxZ) && minZ > maxZ) minZ = maxZ = (minZ + maxZ) / 2;
	}

	/** The same as {@link #prepare()}. */
	public void compute() {
		prepare();
	}

	/** Grows the box to hold every point of the list (any point type compute reads). */
	public void addAll(List<?> points) {
		compute(points, null);
	}

	/** Grows the box to hold the other box. */
	public void include(BoundingBox2 other) {
		// An empty box is skipped, because including its infinite bounds would make this box span
		// all of space.
		if (other == null || other.isEmpty()) return;
		include(other.minX, other.minY, other.minZ);
		include(other.maxX, other.maxY, other.maxZ);
	}

	public void add(double x, double y, double z) {
		include(x, y, z);
	}

	public void add(Tuple3d p) {
		include(p);
	}

	public void includePoint(double x, double y, double z) {
		include(x, y, z);
	}

	public void includePoint(Tuple3d p) {
		include(p);
	}

	public void includePoint(Tuple3f p) {
		include(p);
	}

	public void includePoint(PointState p) {
		if (p != null) include(p.getX(), p.getY(), p.getZ());
	}

	public void extend(double x, double y, double z) {
		include(x, y, z);
	}

	public void extend(Tuple3d p) {
		include(p);
	}

	public void extend(Tuple3f p) {
		include(p);
	}

	public void merge(BoundingBox2 other) {
		include(other);
	}

	public void union(BoundingBox2 other) {
		include(other);
	}

	/** Includes every point of the list (vecmath points or vectors, double[] or float[] triples). */
	public void addPoints(List<?> points) {
		BiPredicate<Object, double[]> reader = CollectionUtil.getPredicate(points);
		if (reader == null) return;
		double[] p = new double[3];
		for (Object point : points)
			if (reader.test(point, p)) include(p[0], p[1], p[2]);
	}

	public void addPoints(Tuple3d[] points) {
		if (points != null) for (Tuple3d p : points)
			include(p);
	}

	public void addPoints(Tuple3f[] points) {
		if (points != null) for (Tuple3f p : points)
			include(p);
	}

	/** Includes the points of a flat x, y, z array. */
	public void addPoints(float[] xyz) {
		// Trailing values that do not fill a triple are ignored.
		if (xyz != null) for (int i = 0; i + 2 < xyz.length; i += 3)
			include(xyz[i], xyz[i + 1], xyz[i + 2]);
	}

	public void addPoints(double[] xyz) {
		if (xyz != null) for (int i = 0; i + 2 < xyz.length; i += 3)
			include(xyz[i], xyz[i + 1], xyz[i + 2]);
	}

	/** Grows the box by the margin on every side; returns this box. */
	public BoundingBox2 expand(double margin) {
		return expand(margin, margin, margin);
	}

	public BoundingBox2 expand(double dx, double dy, double dz) {
		// An empty box is returned unchanged. A negative margin larger than half a side pushes min
		// past max, so the box turns empty.
		if (isEmpty()) return this;
		minX -= dx;
		minY -= dy;
		minZ -= dz;
		maxX += dx;
		maxY += dy;
		maxZ += dz;
		return this;
	}

	public void setMargin(double margin) {
		expand(margin);
	}

	/** Grows (or with a negative amount shrinks) the box by the amount on every side. */
	public void scale(double amount) {
		expand(amount);
	}

	/** A copy moved by the offset. */
	public BoundingBox2 translate(Tuple3d offset) {
		BoundingBox2 result = new BoundingBox2(this);
		// An empty box, or a null offset, gives an unmoved copy.
		if (offset != null && !isEmpty()) {
			result.minX += offset.x;
			result.minY += offset.y;
			result.minZ += offset.z;
			result.maxX += offset.x;
			result.maxY += offset.y;
			result.maxZ += offset.z;
		}
		return result;
	}

	public BoundingBox2 translate(Tuple3f offset) {
		return offset == null ? new BoundingBox2(this) : translate(new Point3d(offset));
	}

	/** The box that holds the eight corners of this one moved by the matrix (a copy for null). */
	public BoundingBox2 transform(Matrix4d matrix) {
		// Always returns a new box, never this one.
		if (matrix == null || isEmpty()) return new BoundingBox2(this);
		BoundingBox2 result = new BoundingBox2();
		// All eight corners are needed, because under a rotation any of them can become the new
		// extreme.
		for (int i = 0; i < 8; i++) {
			Point3d corner = new Point3d(getCorner(i));
			matrix.transform(corner);
			result.include(corner);
		}
		return result;
	}

	// ---- measures ----

	public DoublePoint3 getMin() {
		return new DoublePoint3(minX, minY, minZ);
	}

	public DoublePoint3 getMax() {
		return new DoublePoint3(maxX, maxY, maxZ);
	}

	public DoublePoint3 getOrigin() {
		return getMin();
	}

	public DoublePoint3 getCorner() {
		return getMin();
	}

	public DoublePoint3 getOpposite() {
		return getMax();
	}

	public FloatPoint3 getFirstCorner() {
		return new FloatPoint3((float) minX, (float) minY, (float) minZ);
	}

	public FloatPoint3 getSecondCorner() {
		return new FloatPoint3((float) maxX, (float) maxY, (float) maxZ);
	}

	public double[] getMinDouble() {
		return new double[] { minX, minY, minZ };
	}

	public double[] getMaxDouble() {
		return new double[] { maxX, maxY, maxZ };
	}

	public float[] getMinFloat() {
		return new float[] { (float) minX, (float) minY, (float) minZ };
	}

	public float[] getMaxFloat() {
		return new float[] { (float) maxX, (float) maxY, (float) maxZ };
	}

	public DoublePoint3 getCenter() {
		return new DoublePoint3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
	}

	/** Corner i of 8: bit 0 picks max x, bit 1 max y, bit 2 max z. */
	public DoublePoint3 getCorner(int i) {
		// For example, corner 5 (binary 101) is max x, min y, max z.
		return new DoublePoint3((i & 1) == 0 ? minX : maxX, (i & 2) == 0 ? minY : maxY, (i & 4) == 0 ? minZ : maxZ);
	}

	/** The eight corners, in the order of {@link #getCorner(int)}. */
	public FloatPoint3[] getCorners() {
		FloatPoint3[] corners = new FloatPoint3[8];
		for (int i = 0; i < 8; i++)
			corners[i] = new FloatPoint3(getCorner(i));
		return corners;
	}

	/** The eight corners, one after the other in {@code out} (set anew for each; no point is made per corner). */
	public Stream<DoublePoint3> getCorners(DoublePoint3 out) {
		// Every element is the same out object. A caller that keeps corners must copy each one
		// before taking the next.
		return IntStream.range(0, 8).mapToObj(i -> {
			out.set((i & 1) == 0 ? minX : maxX, (i & 2) == 0 ? minY : maxY, (i & 4) == 0 ? minZ : maxZ);
			return out;
		});
	}

	public double getSizeX() {
		// 0 for an empty box, instead of a negative infinity.
		return isEmpty() ? 0 : maxX - minX;
	}

	public double getSizeY() {
		return isEmpty() ? 0 : maxY - minY;
	}

	public double getSizeZ() {
		return isEmpty() ? 0 : maxZ - minZ;
	}

	/** The sizes along the three axes, as a vector (the transform panel's size editor). */
	public DoublePoint3 getSizes() {
		return new DoublePoint3(getSizeX(), getSizeY(), getSizeZ());
	}

	public double getWidth() {
		return getSizeX();
	}

	public double getHeight() {
		return getSizeY();
	}

	public double getDepth() {
		return getSizeZ();
	}

	/** The longest side. */
	public double getMaxExtent() {
		return Math.max(getSizeX(), Math.max(getSizeY(), getSizeZ()));
	}

	public double getSize() {
		return getMaxExtent();
	}

	public double getLargestSide() {
		return getMaxExtent();
	}

	/** Half the longest side (the half-size of a cubic box). */
	public double getExtent() {
		return getMaxExtent() / 2;
	}

	/**
	 * Unlike getExtent, this returns the whole longest side, not half of it.
	 */
	public double extent() {
		return getMaxExtent();
	}

	/** The length of the diagonal. */
	public double getDiagonal() {
		double x = getSizeX(), y = getSizeY(), z = getSizeZ();
		// For example, sides 3, 4 and 12 give 13.
		return Math.sqrt(x * x + y * y + z * z);
	}

	public double diagonal() {
		return getDiagonal();
	}

	/** How far the box reaches across: its diagonal. */
	public double getSpan() {
		return getDiagonal();
	}

	/** Half the diagonal: the radius of the sphere around the box. */
	public double getRadius() {
		return getDiagonal() / 2;
	}

	/**
	 * How the coordinates of the points in the box can be kept to a millimetre: as shorts of millimetres while every
	 * coordinate is within a short's range, as floats while a float's step at the largest coordinate is below a
	 * millimetre, else as doubles; NONE for an empty box.
	 */
	public PointPrecision getPrecision() {
		// Tests isValid, not isEmpty, so an infinite bound also gives NONE.
		if (!isValid())
			return PointPrecision.NONE;
		// The largest absolute coordinate decides. 30 gives shorts (30000 mm); 10000 gives floats
		// (float step 0.00098); 20000 gives doubles (float step 0.00195).
		double largest = Math.max(Math.max(Math.abs(minX), Math.abs(maxX)),
				Math.max(Math.max(Math.abs(minY), Math.abs(maxY)), Math.max(Math.abs(minZ), Math.abs(maxZ))));
		if (largest * 1000 <= Short.MAX_VALUE)
			return PointPrecision.RANGE_SHORT;
		return Math.ulp((float) largest) < 0.001 ? PointPrecision.RANGE_FLOAT : PointPrecision.RANGE_DOUBLE;
	}

	/** Sets the spacing of the points the box was grown from. */
	public void setResolution(double resolution) {
		this.resolution = resolution;
	}

	// ---- tests ----

	public boolean contains(double x, double y, double z) {
		// Bounds are inclusive. An empty box contains nothing, because min above max fails on that
		// axis.
		return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
	}

	public boolean contains(Tuple3d p) {
		return p != null && contains(p.x, p.y, p.z);
	}

	/** Whether the point, first moved by the matrix when there is one, lies in the box. */
	public boolean containsFrom(Tuple3d p, Matrix4d matrix) {
		if (p == null) return false;
		if (matrix == null) return contains(p);
		Point3d moved = new Point3d(p);
		matrix.transform(moved);
		return contains(moved);
	}

	/** Whether the box holds anything to select by (it is valid). */
	public boolean isActive() {
		return isValid();
	}

	/** Whether the selection rectangle holds the box's x/y extent. */
	public boolean canSelect(Bounds2 rect) {
		// Only x and y are tested; z is ignored.
		return isValid() && rect != null && rect.contains(getMin().x, getMin().y) && rect.contains(getMax().x, getMax().y);
	}

	public boolean intersects(BoundingBox2 other) {
		// Bounds are inclusive, so boxes that only touch still intersect.
		return other != null && !isEmpty() && !other.isEmpty() && minX <= other.maxX && maxX >= other.minX
				&& minY <= other.maxY && maxY >= other.minY && minZ <= other.maxZ && maxZ >= other.minZ;
	}

	/** The distance from the point to the box, 0 inside. */
	public double distanceTo(double x, double y, double z) {
		// The gap outside the box on each axis, 0 within it: point 5 against 0..2 gives 3. An
		// empty box gives an infinite distance.
		double dx = Math.max(Math.max(minX - x, 0), x - maxX);
		double dy = Math.max(Math.max(minY - y, 0), y - maxY);
		double dz = Math.max(Math.max(minZ - z, 0), z - maxZ);
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public double distanceTo(Tuple3d p) {
		return distanceTo(p.x, p.y, p.z);
	}

	public double distanceTo(Tuple3f p) {
		return distanceTo(p.x, p.y, p.z);
	}

	/** Where the ray from the origin along the direction first meets the box (the origin when inside); null: misses. */
	public SurfacePoint findHit(Tuple3d origin, Tuple3d direction) {
		if (isEmpty())
			return null;
		double[] o = { origin.x, origin.y, origin.z };
		double[] d = { direction.x, direction.y, direction.z };
		double[] lo = { minX, minY, minZ };
		double[] hi = { maxX, maxY, maxZ };
		// near starts at 0, so hits behind the origin are not reported, and an origin inside the
		// box returns itself.
		double near = 0, far = Double.POSITIVE_INFINITY;
		for (int axis = 0; axis < 3; axis++) {
			// A ray parallel to this axis misses unless its origin lies within the box's range on
			// it; this also avoids dividing by 0.
			if (d[axis] == 0) {
				if (o[axis] < lo[axis] || o[axis] > hi[axis])
					return null;
				continue;
			}
			// For example, origin 0, direction 2 and range 4..8 give t of 2 and 4.
			double t1 = (lo[axis] - o[axis]) / d[axis], t2 = (hi[axis] - o[axis]) / d[axis];
			near = Math.max(near, Math.min(t1, t2));
			far = Math.min(far, Math.max(t1, t2));
			// The ranges along the axes no longer overlap, so the ray passes by the box.
			if (near > far)
				return null;
		}
		return new SurfacePoint(new DoublePoint3(o[0] + near * d[0], o[1] + near * d[1], o[2] + near * d[2]), -1);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BoundingBox2)) return false;
		BoundingBox2 b = (BoundingBox2) o;
		// All empty boxes are equal whatever their bounds, which matches their hashCode of 0. The
		// resolution takes no part in equality.
		if (isEmpty() && b.isEmpty()) return true;
		return minX == b.minX && minY == b.minY && minZ == b.minZ && maxX == b.maxX && maxY == b.maxY
				&& maxZ == b.maxZ;
	}

	@Override
	public int hashCode() {
		if (isEmpty()) return 0;
		return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
	}

	@Override
	public String toString() {
		return isEmpty() ? "[empty]"
				: "[" + minX + ", " + minY + ", " + minZ + " .. " + maxX + ", " + maxY + ", " + maxZ + "]";
	}

	/**
	 * The box of a width x height rectangle centred on the frame's origin, in the coordinates of the other frame (of the
	 * world without one); an empty box without a frame.
	 */
	public static BoundingBox2 of(Transform frame, Transform in, double width, double height) {
		BoundingBox2 box = new BoundingBox2();
		if (frame == null) {
			return box;
		}
		for (int corner = 0; corner < 4; corner++) {
			// Corners 0 to 3 go round the rectangle: (-w/2, -h/2), (w/2, -h/2), (w/2, h/2), (-w/2,
			// h/2), all at z 0.
			DoublePoint3 point = frame.toWorldPoint((corner == 1 || corner == 2 ? 0.5 : -0.5) * width,
					(corner >= 2 ? 0.5 : -0.5) * height, 0.0);
			// Without a second frame, the world points are kept as they are.
			box.include(in != null ? in.toLocal(point) : point);
		}
		return box;
	}

	/** How the shape's bounds lie in the box: inside it, partly inside or outside (the vertex order is not needed). */
	public Containment containment(GeoShapeContract shape, List<Integer> ids, Object unused) {
		// The shape's bounds come from getIndexTable; ids and the third argument are not read.
		BoundingBox2 bounds = shape != null ? shape.getIndexTable() : null;
		// A missing or invalid box on either side counts as outside.
		if (!isValid(this) || !isValid(bounds)) {
			return Containment.EXCLUDED;
		}
		// Full containment is tested first, so a shape that exactly fills the box is INCLUDED.
		if (bounds.minX >= minX && bounds.maxX <= maxX && bounds.minY >= minY && bounds.maxY <= maxY
				&& bounds.minZ >= minZ && bounds.maxZ <= maxZ) {
			return Containment.INCLUDED;
		}
		// A shape separated on any axis is outside; one that only touches the box counts as partly
		// inside.
		if (bounds.maxX < minX || bounds.minX > maxX || bounds.maxY < minY || bounds.minY > maxY || bounds.maxZ < minZ
				|| bounds.minZ > maxZ) {
			return Containment.EXCLUDED;
		}
		return Containment.PARTIALLY;
	}
}
