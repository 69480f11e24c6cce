package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix42;
import geom.Vector2;
import geom.Vector3;

/**
 * A right-handed orthonormal coordinate frame: an origin and three unit axes (x, y and the normal z).
 * Local coordinates (u, v, w) map to the world point origin + u*x + v*y + w*z.
 */
public class Transform {
	/**
	 * A new frame is the world frame. The setters below keep the axes unit length and
	 * perpendicular, with z = x cross y.
	 */
	private final Vector3d origin = new Vector3d();
	private final Vector3d xAxis = new Vector3d(1, 0, 0);
	private final Vector3d yAxis = new Vector3d(0, 1, 0);
	private final Vector3d zAxis = new Vector3d(0, 0, 1);

	public Transform() {
	}

	public Transform(Transform other) {
		setTransform(other);
	}

	/** Takes the rotation columns and the translation of a 4x4 matrix. */
	public Transform(Matrix4d matrix) {
		// Only the first two columns and the translation are read. The third column and any scale
		// are dropped, and z is rebuilt from x and y.
		xAxis.set(matrix.m00, matrix.m10, matrix.m20);
		yAxis.set(matrix.m01, matrix.m11, matrix.m21);
		origin.set(matrix.m03, matrix.m13, matrix.m23);
		// A zero first column leaves the world axes.
		orthonormalize(xAxis, yAxis);
	}

	public void setTransform(Transform other) {
		// A null frame leaves this one unchanged.
		if (other == null)
			return;
		origin.set(other.origin);
		xAxis.set(other.xAxis);
		yAxis.set(other.yAxis);
		zAxis.set(other.zAxis);
	}

	public void setFrom(Transform other) {
		setTransform(other);
	}

	// ---------------------------------------------------------------- frame set-up

	/** x along the first vector, y in the plane of both, z = x cross y. */
	private void orthonormalize(Tuple3d first, Tuple3d second) {
		Vector3d x = new Vector3d(first);
		// A zero first vector leaves the axes as they were.
		if (x.lengthSquared() == 0)
			return;
		x.normalize();
		Vector3d z = new Vector3d();
		z.cross(x, new Vector3d(second));
		// Below 1e-24 (a length under 1e-12), the second vector counts as parallel to the first,
		// and a perpendicular is picked instead.
		if (z.lengthSquared() < 1e-24) {
			Vector3d[] basis = perpendiculars(x);
			z.set(basis[1]);
		}
		z.normalize();
		Vector3d y = new Vector3d();
		// Already unit length, since z and x are unit and perpendicular. This order also makes x
		// cross y equal z.
		y.cross(z, x);
		xAxis.set(x);
		yAxis.set(y);
		zAxis.set(z);
	}

	private void orthonormalize(Tuple3f first, Tuple3f second) {
		orthonormalize(new Vector3d(first), new Vector3d(second));
	}

	/** Sets the normal (z axis) and picks x and y perpendicular to it. */
	private void normalTo(Tuple3d normal) {
		Vector3d z = new Vector3d(normal);
		// A zero normal leaves the axes as they were.
		if (z.lengthSquared() == 0)
			return;
		z.normalize();
		Vector3d[] basis = perpendiculars(z);
		xAxis.set(basis[0]);
		yAxis.set(basis[1]);
		zAxis.set(z);
	}

	private static Vector3d[] perpendiculars(Vector3d dir) {
		Vector3d d = new Vector3d(dir);
		// dir must not be zero, since it would normalise to NaN components.
		d.normalize();
		// The helper is kept away from parallel to dir. For dir (0,0,1), the helper is world x,
		// giving u = (0,-1,0), v = (1,0,0), and u cross v = dir.
		Vector3d helper = Math.abs(d.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0);
		Vector3d u = new Vector3d();
		u.cross(helper, d);
		u.normalize();
		Vector3d v = new Vector3d();
		v.cross(d, u);
		return new Vector3d[] { u, v };
	}

	/** Two unit vectors perpendicular to dir and to each other; reversed swaps them. */
	public static DoubleVector3[] orthoBasis(DoubleVector3 dir, boolean reversed) {
		Vector3d[] b = perpendiculars(dir);
		DoubleVector3 u = new DoubleVector3(b[0]);
		DoubleVector3 v = new DoubleVector3(b[1]);
		// Swapping reverses the pair's handedness: u cross v is dir, v cross u is minus dir.
		return reversed ? new DoubleVector3[] { v, u } : new DoubleVector3[] { u, v };
	}

	public void setAxes(DoubleVector3 x, DoubleVector3 y, boolean flipX, boolean flipY) {
		// Only the plane of x and y counts; y's length and exact angle are not kept.
		orthonormalize(x, y);
		flipAxes(flipX, flipY);
	}

	public void setAxes(FloatVector3 x, FloatVector3 y, boolean flipX, boolean flipY) {
		orthonormalize(x, y);
		flipAxes(flipX, flipY);
	}

	/**
	 * This and the setters down to apply are other names for setAxes.
	 */
	public void setFrame(DoubleVector3 x, DoubleVector3 y, boolean flipX, boolean flipY) {
		setAxes(x, y, flipX, flipY);
	}

	public void setFrame(FloatVector3 x, FloatVector3 y, boolean flipX, boolean flipY) {
		setAxes(x, y, flipX, flipY);
	}

	public void setBasis(DoubleVector3 x, DoubleVector3 y, boolean flipX, boolean flipY) {
		setAxes(x, y, flipX, flipY);
	}

	public void setOrientation(DoubleVector3 x, DoubleVector3 y, boolean flipX, boolean flipY) {
		setAxes(x, y, flipX, flipY);
	}

	public void setDirections(DoubleVector3 x, DoubleVector3 y, boolean flipX, boolean flipY) {
		setAxes(x, y, flipX, flipY);
	}

	public void apply(DoubleVector3 x, DoubleVector3 y, boolean flipX, boolean flipY) {
		setAxes(x, y, flipX, flipY);
	}

	/** Reverses x (and so z) and/or y (and so z) while keeping the frame right-handed. */
	private void flipAxes(boolean flipX, boolean flipY) {
		// Each flip also reverses z, so the frame stays right-handed. Flipping both leaves z as it
		// was.
		if (flipX) {
			xAxis.negate();
			zAxis.negate();
		}
		if (flipY) {
			yAxis.negate();
			zAxis.negate();
		}
	}

	/**
	 * Sets the normal (z axis) to the direction as given, with or without the flag: the callers that pass true set
	 * a direction they have already turned the way they want (a layout cut's search outwards from a cylinder's end, a
	 * camera's back).
	 */
	public void setNormal(DoubleVector3 normal, boolean flip) {
		// The previous x and y are dropped, and new ones are picked perpendicular to the normal. A
		// zero normal leaves the frame unchanged.
		normalTo(normal);
	}

	public void setNormal(FloatVector3 normal, boolean flip) {
		setNormal(new DoubleVector3(normal), flip);
	}

	public void setAxis(Vector2 axis, boolean flip) {
		setNormal(DoubleVector3.copyOf(axis), flip);
	}

	public void setAxis(FloatVector3 axis, boolean flip) {
		setNormal(new DoubleVector3(axis), flip);
	}

	public void setAxis(Vector3 axis, boolean flip) {
		setNormal(new DoubleVector3(axis), flip);
	}

	public void setAxis(DoubleVector3 axis, boolean flip) {
		setNormal(axis, flip);
	}

	public void setDirection(DoubleVector3 dir, boolean flip) {
		setNormal(dir, flip);
	}

	public void setDirection(Vector2 dir, boolean flip) {
		setAxis(dir, flip);
	}

	public void setOrientation(Vector2 dir, boolean flip) {
		setAxis(dir, flip);
	}

	public void set(Vector2 dir, boolean flip) {
		setAxis(dir, flip);
	}

	/** Turns the normal (z axis) to the direction (see setNormal). */
	public void alignTo(Vector2 dir, boolean flip) {
		setAxis(dir, flip);
	}

	public void alignTo(geom.Vector3 dir, boolean flip) {
		setNormal(new DoubleVector3(dir), flip);
	}

	/** Turns the frame to look along the direction: its z axis (a camera's back) along it. */
	public void lookAlong(geom.Vector3 dir, boolean flip) {
		alignTo(dir, flip);
	}

	/** Turns the frame over: the normal and the y axis reverse, x stays. */
	public void flip() {
		// x stays, so x cross y still gives the reversed z.
		yAxis.negate();
		zAxis.negate();
	}

	/** Makes this the inverse transform: the world frame expressed in this frame. */
	public void invert() {
		// With origin (1,2,3) and world axes, this gives origin (-1,-2,-3). In general the axes
		// are transposed.
		Matrix4d m = matrix();
		m.invert();
		setTransform(new Transform(m));
	}

	/** Keeps the axes orthonormal after they were changed in place. */
	public void update() {
		// x keeps its direction; y is made perpendicular to it, and z is rebuilt.
		orthonormalize(new Vector3d(xAxis), new Vector3d(yAxis));
	}

	/** A copy of this frame placed on the plane through the point with the normal. */
	public Transform withPlane(DoublePoint3 origin, DoubleVector3 normal) {
		return rebase(origin, normal);
	}

	/** A copy of this frame moved to a new origin and turned to a new normal. */
	public Transform rebase(DoublePoint3 newOrigin, DoubleVector3 normal) {
		Transform t = new Transform(this);
		t.setOrigin(newOrigin);
		// A null or zero normal gives a copy that is only moved.
		if (normal != null && normal.lengthSquared() > 0) {
			Vector3d n = new Vector3d(normal);
			n.normalize();
			Vector3d x = new Vector3d(xAxis);
			// The old x is projected into the new plane: x (1,0,0) with n (0.6,0,0.8) gives
			// (0.64,0,-0.48).
			x.scaleAdd(-x.dot(n), n, x);
			// The old x lay along the new normal, leaving nothing to keep, so new x and y are
			// picked.
			if (x.lengthSquared() < 1e-24)
				t.setNormal(normal, false);
			else {
				Vector3d y = new Vector3d();
				// y = n cross x, so the rebuilt z = x cross y points along n.
				y.cross(n, x);
				t.orthonormalize(x, y);
			}
		}
		return t;
	}

	// ---------------------------------------------------------------- origin

	public void setOrigin(Tuple3d p) {
		origin.set(p);
	}

	public void setOrigin(Tuple3f p) {
		origin.set(p.x, p.y, p.z);
	}

	public void setOrigin(DoublePoint3 p) {
		origin.set(p);
	}

	public void setOrigin(FloatPoint3 p) {
		origin.set(p.x, p.y, p.z);
	}

	public void setOrigin(double[] p) {
		// The array needs at least three elements.
		origin.set(p[0], p[1], p[2]);
	}

	public void setCenterDouble(geom.DoubleTuple3 p) {
		origin.set(p.getX(), p.getY(), p.getZ());
	}

	/**
	 * This and the setters down to apply are other names for setOrigin.
	 */
	public void setOriginPoint(Tuple3d p) {
		setOrigin(p);
	}

	public void setOriginFromFloat(Tuple3f p) {
		setOrigin(p);
	}

	public void setTranslation(Tuple3d p) {
		setOrigin(p);
	}

	public void setTranslation(Tuple3f p) {
		setOrigin(p);
	}

	public void setPosition(Tuple3d p) {
		setOrigin(p);
	}

	public void setPosition(Tuple3f p) {
		setOrigin(p);
	}

	public void apply(Tuple3d p) {
		setOrigin(p);
	}

	public DoublePoint3 getOrigin() {
		return new DoublePoint3(origin);
	}

	public DoubleVector3 origin() {
		return new DoubleVector3(origin);
	}

	public DoublePoint3 getPosition() {
		return new DoublePoint3(origin);
	}

	public DoublePoint3 getPoint() {
		return new DoublePoint3(origin);
	}

	public FloatPoint3 getCenter() {
		return new FloatPoint3(origin);
	}

	public FloatPoint3 getFirstPoint() {
		return new FloatPoint3(origin);
	}

	public FloatVector3 getTranslation() {
		return new FloatVector3(origin);
	}

	/** The depth direction (the z axis that depthOf and localZ measure along). */
	public FloatVector3 getOffset() {
		return new FloatVector3(zAxis);
	}

	// ---------------------------------------------------------------- axes

	public FloatVector3 getAxisX() {
		return new FloatVector3(xAxis);
	}

	public FloatVector3 getAxisY() {
		return new FloatVector3(yAxis);
	}

	public FloatVector3 getAxisZ() {
		return new FloatVector3(zAxis);
	}

	/**
	 * The named getters from here on give the x, y or z axis as float vectors; getNormal is z.
	 */
	public FloatVector3 getXDirection() {
		return getXAxis();
	}

	public FloatVector3 getYDirection() {
		return getYAxis();
	}

	public FloatVector3 getZDirection() {
		return getZAxis();
	}

	public FloatVector3 getXAxis() {
		return getAxisX();
	}

	public FloatVector3 getYAxis() {
		return getAxisY();
	}

	public FloatVector3 getZAxis() {
		return getAxisZ();
	}

	public FloatVector3 xAxis() {
		return getAxisX();
	}

	public FloatVector3 yAxis() {
		return getAxisY();
	}

	public FloatVector3 zAxis() {
		return getAxisZ();
	}

	public FloatVector3 getNormalX() {
		return getAxisX();
	}

	public FloatVector3 getNormalY() {
		return getAxisY();
	}

	public FloatVector3 getNormalZ() {
		return getAxisZ();
	}

	public FloatVector3 getNormal() {
		return getAxisZ();
	}

	/**
	 * These four give the z axis as a double vector.
	 */
	public DoubleVector3 getNormalVector() {
		return new DoubleVector3(zAxis);
	}

	public DoubleVector3 getDirection() {
		return new DoubleVector3(zAxis);
	}

	public DoubleVector3 getAxis() {
		return new DoubleVector3(zAxis);
	}

	public DoubleVector3 toVector() {
		return new DoubleVector3(zAxis);
	}

	public DoubleVector3 getPrimaryAxis() {
		return new DoubleVector3(xAxis);
	}

	public DoubleVector3 getSecondaryAxis() {
		return new DoubleVector3(yAxis);
	}

	public DoubleVector3 getReverseAxis() {
		// Minus z: with the camera reading below, the direction the view looks along.
		DoubleVector3 v = new DoubleVector3(zAxis);
		v.negate();
		return v;
	}

	/** Camera reading: x is right, y is up, z points back (the view looks along -z). */
	public DoubleVector3 getRight() {
		return new DoubleVector3(xAxis);
	}

	public DoubleVector3 getUp() {
		return new DoubleVector3(yAxis);
	}

	public DoubleVector3 getBack() {
		return new DoubleVector3(zAxis);
	}

	/** The three axes, x, y and z, as rows. */
	public DoubleVector3[] getAxes() {
		return new DoubleVector3[] { new DoubleVector3(xAxis), new DoubleVector3(yAxis), new DoubleVector3(zAxis) };
	}

	// ---------------------------------------------------------------- world -> local

	private double dot(Vector3d axis, double x, double y, double z) {
		// The origin is subtracted, so these give coordinates of points, not of directions. Origin
		// (1,0,0) with world axes puts (3,2,0) at (2,2,0).
		return (x - origin.x) * axis.x + (y - origin.y) * axis.y + (z - origin.z) * axis.z;
	}

	public double localX(double x, double y, double z) {
		return dot(xAxis, x, y, z);
	}

	public double localY(double x, double y, double z) {
		return dot(yAxis, x, y, z);
	}

	public double localZ(double x, double y, double z) {
		return dot(zAxis, x, y, z);
	}

	/**
	 * Where the ray from the origin along the direction meets the rectangle of the frame's plane that spans width
	 * along its x axis and height along its y axis from its origin; unless twoSided, only from the side its z axis
	 * faces. The hit carries the plane's normal, turned towards the ray. @return the hit, or null where the ray misses
	 */
	public Record intersectRay(DoublePoint3 start, DoubleVector3 direction, boolean twoSided, double width, float height) {
		double along = zAxis.dot(direction);
		// Parallel rays miss. A one-sided plane also misses rays reaching it from behind, that is,
		// moving along +z.
		if (along == 0 || (!twoSided && along > 0))
			return null;
		// t counts in direction lengths: a start 5 in front of the plane with direction -z gives t
		// = 5. The direction need not be unit, since the point is built with the same t.
		double t = -localZ(start.x, start.y, start.z) / along;
		// The plane lies behind the start.
		if (t < 0)
			return null;
		DoublePoint3 point = new DoublePoint3(start.x + t * direction.x, start.y + t * direction.y, start.z + t * direction.z);
		double x = localX(point.x, point.y, point.z), y = localY(point.x, point.y, point.z);
		// The rectangle starts at the origin rather than being centred on it; points on its edges
		// count as hits.
		if (x < 0 || x > width || y < 0 || y > height)
			return null;
		MutableBasePoint hit = new MutableBasePoint();
		hit.addPoint(point);
		geom.FloatVector3 normal = new geom.FloatVector3(zAxis);
		// Only a two-sided hit from behind reverses the normal.
		if (along > 0)
			normal.negate();
		hit.setNormal(normal);
		return hit;
	}

	public double localX(double[] p) {
		return localX(p[0], p[1], p[2]);
	}

	public double localY(double[] p) {
		return localY(p[0], p[1], p[2]);
	}

	public double localZ(double[] p) {
		return localZ(p[0], p[1], p[2]);
	}

	/** The local coordinates of a world point. */
	public DoublePoint3 transform(DoublePoint3 p) {
		return toLocal(p);
	}

	public DoublePoint3 toGlobalPoint(double u, double v, double w) {
		return toWorldPoint(u, v, w);
	}

	/** The world direction of a local one. */
	public DoubleVector3 toGlobalVector(double u, double v, double w) {
		// No origin is added: the result is a direction, not a point.
		return new DoubleVector3(u * xAxis.x + v * yAxis.x + w * zAxis.x, u * xAxis.y + v * yAxis.y + w * zAxis.y,
				u * xAxis.z + v * yAxis.z + w * zAxis.z);
	}

	/** The world point of local coordinates. */
	public FloatPoint3 transformComponents(float u, float v, float w) {
		return new FloatPoint3(toWorldPoint(u, v, w));
	}

	public double localX(Tuple3d p) {
		return localX(p.x, p.y, p.z);
	}

	public double localY(Tuple3d p) {
		return localY(p.x, p.y, p.z);
	}

	public double localZ(Tuple3d p) {
		return localZ(p.x, p.y, p.z);
	}

	/**
	 * Float arguments are widened to double.
	 */
	public double localU(float x, float y, float z) {
		return localX(x, y, z);
	}

	public double localV(float x, float y, float z) {
		return localY(x, y, z);
	}

	public double offsetX(float x, float y, float z) {
		return localX(x, y, z);
	}

	public double offsetY(float x, float y, float z) {
		return localY(x, y, z);
	}

	/**
	 * The Coordinate and array forms below all go to localX, localY or localZ.
	 */
	public double xOf(geom.Coordinate p) {
		return localX(p.x(), p.y(), p.z());
	}

	/** Sets the frame from the 16 numbers of its matrix, given row by row (as {@link Transforms#parseRow} reads them). */
	public void parseLine(String text) {
		Matrix4d m = new Matrix4d();
		// Any entry parseRow does not write keeps its identity value.
		m.setIdentity();
		// trim keeps leading or trailing spaces from making an empty field. Fields split on
		// whitespace, commas and semicolons.
		Transforms.parseRow(text.trim().split("[\\s,;]+"), m);
		// Only the first two columns and the translation are kept, as in the Matrix4d constructor.
		setTransform(new Transform(m));
	}

	/** The length of a vector within the frame's x-y plane (its part along the normal left out). */
	public double distanceAlong(double x, double y, double z) {
		// No origin is subtracted, since the arguments are a vector. With z along world z,
		// (3,4,12) gives 5.
		double u = x * xAxis.x + y * xAxis.y + z * xAxis.z;
		double v = x * yAxis.x + y * yAxis.y + z * yAxis.z;
		return Math.sqrt(u * u + v * v);
	}

	/**
	 * Whether the other frame lies in the same plane: their normals differ by no more than the angle (radians, either
	 * way round) and the other's origin lies within the distance of this plane.
	 */
	public boolean matches(Transform other, double angle, double distance) {
		if (other == null) {
			return false;
		}
		// The absolute dot lets opposite normals match. Only the other's origin is measured
		// against this plane, so a.matches(b) and b.matches(a) can differ.
		return Math.abs(zAxis.dot(other.zAxis)) >= Math.cos(angle) && Math.abs(localZ(other.origin)) <= distance;
	}

	/** The coordinate of a point along the x axis. */
	public double coordinateOf(geom.Coordinate p) {
		return xOf(p);
	}

	public double yOf(Tuple3d p) {
		return localY(p);
	}

	public double yOfPoint(geom.Coordinate p) {
		return localY(p.x(), p.y(), p.z());
	}

	public double toLocalX(Tuple3d p) {
		return localX(p);
	}

	public double toLocalY(Tuple3d p) {
		return localY(p);
	}

	public double toLocalX(double[] p) {
		return localX(p[0], p[1], p[2]);
	}

	public double toLocalY(double[] p) {
		return localY(p[0], p[1], p[2]);
	}

	public double projectX(double[] p) {
		return localX(p[0], p[1], p[2]);
	}

	public double projectX(geom.Coordinate p) {
		return localX(p.x(), p.y(), p.z());
	}

	public double projectY(double[] p) {
		return localY(p[0], p[1], p[2]);
	}

	public double projectY(Tuple3d p) {
		return localY(p);
	}

	public double projectZ(Tuple3d p) {
		return localZ(p);
	}

	/** Signed distance of a point from the x-y plane. */
	public double depthOf(double x, double y, double z) {
		// Positive on the side the z axis points to.
		return localZ(x, y, z);
	}

	public double depthOf(float x, float y, float z) {
		return localZ(x, y, z);
	}

	public double depthOf(Tuple3d p) {
		return localZ(p);
	}

	/**
	 * These names all return localZ.
	 */
	public double project(double x, double y, double z) {
		return localZ(x, y, z);
	}

	public double projectAlong(Tuple3d p) {
		return localZ(p);
	}

	public double distanceTo(Tuple3d p) {
		return localZ(p);
	}

	public double dotNormal(double x, double y, double z) {
		return localZ(x, y, z);
	}

	public double dotNormal(float x, float y, float z) {
		return localZ(x, y, z);
	}

	public double toCameraX(geom.Coordinate p) {
		return localX(p.x(), p.y(), p.z());
	}

	public double yOfCoordinate(geom.Coordinate p) {
		return localY(p.x(), p.y(), p.z());
	}

	/** Signed distance of a point from the x-y plane of the frame. */
	public double offsetOf(geom.Coordinate p) {
		return localZ(p.x(), p.y(), p.z());
	}

	public double toCameraY(Tuple3d p) {
		return localY(p);
	}

	public double toCameraY(Tuple3f p) {
		return localY(p.x, p.y, p.z);
	}

	public double toCameraZ(Tuple3d p) {
		return localZ(p);
	}

	public double toCameraZ(Tuple3f p) {
		return localZ(p.x, p.y, p.z);
	}

	/** The direction component of a vector along the normal: its sign tells the side. */
	public double evaluateSigned(double x, double y, double z) {
		// No origin is subtracted: this is a direction's part along z, positive when it points the
		// way z does.
		return x * zAxis.x + y * zAxis.y + z * zAxis.z;
	}

	public double measureX(Tuple3d v) {
		// Unsigned: a vector along minus x gives the same length as one along x.
		return Math.abs(v.x * xAxis.x + v.y * xAxis.y + v.z * xAxis.z);
	}

	public double measureY(Tuple3d v) {
		return Math.abs(v.x * yAxis.x + v.y * yAxis.y + v.z * yAxis.z);
	}

	public double measureZ(Tuple3d v) {
		return Math.abs(v.x * zAxis.x + v.y * zAxis.y + v.z * zAxis.z);
	}

	public DoublePoint3 toLocal(double x, double y, double z) {
		return new DoublePoint3(localX(x, y, z), localY(x, y, z), localZ(x, y, z));
	}

	public DoublePoint3 toLocal(Tuple3d p) {
		return toLocal(p.x, p.y, p.z);
	}

	public FloatPoint3 toLocal(FloatPoint3 p) {
		return new FloatPoint3(toLocal(p.x, p.y, p.z));
	}

	/**
	 * Fills into instead of returning a new point.
	 */
	public void toLocal(double x, double y, double z, DoublePoint3 into) {
		into.set(localX(x, y, z), localY(x, y, z), localZ(x, y, z));
	}

	public void toLocal(float x, float y, float z, DoublePoint3 into) {
		toLocal((double) x, (double) y, (double) z, into);
	}

	public DoublePoint3 apply(DoublePoint3 p) {
		return toLocal(p);
	}

	public DoublePoint3 projectPoint(DoublePoint3 p) {
		return toLocal(p);
	}

	// ---------------------------------------------------------------- local -> world

	public DoublePoint3 toWorld(double u, double v, double w) {
		// The inverse of toLocal: origin (1,0,0) with world axes takes local (2,2,0) to world
		// (3,2,0).
		return new DoublePoint3(origin.x + u * xAxis.x + v * yAxis.x + w * zAxis.x,
				origin.y + u * xAxis.y + v * yAxis.y + w * zAxis.y,
				origin.z + u * xAxis.z + v * yAxis.z + w * zAxis.z);
	}

	public void toWorld(double u, double v, double w, DoublePoint3 into) {
		into.set(toWorld(u, v, w));
	}

	public FloatPoint3 toWorld(FloatPoint3 p) {
		return new FloatPoint3(toWorld(p.x, p.y, p.z));
	}

	public DoublePoint3 toWorldPoint(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	/**
	 * These names all go to toWorld.
	 */
	public DoublePoint3 transformPoint(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	public DoublePoint3 transformPoint(Tuple3d p) {
		return toWorld(p.x, p.y, p.z);
	}

	public DoublePoint3 pointAt(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	public DoublePoint3 apply(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	public DoublePoint3 apply(float u, float v, float w) {
		return toWorld(u, v, w);
	}

	public FloatPoint3 mapPoint(float u, float v, float w) {
		return new FloatPoint3(toWorld(u, v, w));
	}

	public double mapX(double u, double v, double w) {
		return toWorld(u, v, w).x;
	}

	public double mapY(double u, double v, double w) {
		return toWorld(u, v, w).y;
	}

	public double mapZ(double u, double v, double w) {
		return toWorld(u, v, w).z;
	}

	/** A local direction turned into world coordinates (no translation). */
	public DoubleVector3 toWorldVector(double u, double v, double w) {
		return new DoubleVector3(u * xAxis.x + v * yAxis.x + w * zAxis.x, u * xAxis.y + v * yAxis.y + w * zAxis.y,
				u * xAxis.z + v * yAxis.z + w * zAxis.z);
	}

	public DoubleVector3 transformVector(double u, double v, double w) {
		return toWorldVector(u, v, w);
	}

	/** A world direction in local coordinates (no translation): its components along the axes. */
	public DoubleVector3 toLocalVector(double x, double y, double z) {
		// The axes are orthonormal, so the inverse rotation is the transpose: each component is a
		// dot with one axis.
		return new DoubleVector3(x * xAxis.x + y * xAxis.y + z * xAxis.z, x * yAxis.x + y * yAxis.y + z * yAxis.z,
				x * zAxis.x + y * zAxis.y + z * zAxis.z);
	}

	public DoubleVector3 mapOffset(double u, double v, double w) {
		return toWorldVector(u, v, w);
	}

	/** The direction of the local x axis at a local point (the frame is flat, so it is x everywhere). */
	public DoubleVector3 toWorldTangent(double u, double v, double w) {
		// The arguments are not read.
		return new DoubleVector3(xAxis);
	}

	public DoubleVector3 toWorldNormal(double u, double v, double w) {
		return new DoubleVector3(zAxis);
	}

	/** The four corners of a rectangle [x0,x0+sx] x [y0,y0+sy] at height z, in world coordinates. */
	public List<FloatPoint3> rectanglePoints(double x0, double y0, double z, double sx, double sy) {
		List<FloatPoint3> points = new ArrayList<>(4);
		// Corners in order around the rectangle. With positive sx and sy, they run
		// counterclockwise seen from the side z points to.
		points.add(new FloatPoint3(toWorld(x0, y0, z)));
		points.add(new FloatPoint3(toWorld(x0 + sx, y0, z)));
		points.add(new FloatPoint3(toWorld(x0 + sx, y0 + sy, z)));
		points.add(new FloatPoint3(toWorld(x0, y0 + sy, z)));
		return points;
	}

	public List<FloatPoint3> createPoints(double x0, double y0, double z, double sx, double sy) {
		return rectanglePoints(x0, y0, z, sx, sy);
	}

	/** The four corners of the sx by sy rectangle centred on the local point (x, y, z), in world coordinates. */
	public List<FloatPoint3> rectangle(double x, double y, double z, double sx, double sy) {
		// x = 0 and sx = 4 give corners at -2 and 2.
		return rectanglePoints(x - sx / 2, y - sy / 2, z, sx, sy);
	}

	// ---------------------------------------------------------------- matrices

	private Matrix4d matrix() {
		Matrix3d r = new Matrix3d();
		r.setColumn(0, xAxis);
		r.setColumn(1, yAxis);
		r.setColumn(2, zAxis);
		// The columns are the axes, the translation is the origin, and the scale factor is 1.
		return new Matrix4d(r, origin, 1.0);
	}

	/** The local-to-world matrix. */
	public Matrix42 toMatrix() {
		return new Matrix42(matrix());
	}

	public Matrix42 getMatrix() {
		return toMatrix();
	}

	/** A copy of the local-to-world matrix that the caller may change. */
	public geom.TransformMatrix getMatrixCopy() {
		return new geom.TransformMatrix(matrix());
	}

	/** The Euler angles (x, y, z, radians) of the frame's rotation, as Transforms.toRotation takes them. */
	public DoubleVector3 getEulerAngles() {
		double[] angles = Transforms.extractAngles(matrix());
		return new DoubleVector3(angles[0], angles[1], angles[2]);
	}

	public Matrix42 getModel() {
		return toMatrix();
	}

	/** The frame has unit axes, so its scale is 1. */
	public double getScale() {
		return 1.0;
	}

	/** The length of the normal axis (1 for this orthonormal frame). */
	public double getLength() {
		// Measured from the z axis, unlike getScale.
		return zAxis.length();
	}

	// ---------------------------------------------------------------- fitting

	/**
	 * A frame fitted to points: the origin at their centroid, z along the direction of largest spread
	 * (the line they follow), x and y across it. flip reverses the direction.
	 */
	public static Transform fromPoints(List<DoublePoint3> points, boolean flip) {
		Transform t = new Transform();
		// No points give the world frame.
		if (points == null || points.isEmpty())
			return t;
		double cx = 0, cy = 0, cz = 0;
		for (DoublePoint3 p : points) {
			cx += p.x;
			cy += p.y;
			cz += p.z;
		}
		int n = points.size();
		cx /= n;
		cy /= n;
		cz /= n;
		// The scatter matrix is not divided by n. This scales the eigenvalues but not the
		// eigenvectors, which are all that is used.
		double[][] c = new double[3][3];
		for (DoublePoint3 p : points) {
			double[] d = { p.x - cx, p.y - cy, p.z - cz };
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					c[i][j] += d[i] * d[j];
		}
		// The matrix is symmetric, so its eigenvalues are real.
		Jama.EigenvalueDecomposition eig = new Jama.Matrix(c).eig();
		double[] values = eig.getRealEigenvalues();
		int best = 0;
		// The largest is searched for, so the order the decomposition returns them in does not
		// matter.
		for (int i = 1; i < 3; i++)
			if (values[i] > values[best])
				best = i;
		Jama.Matrix v = eig.getV();
		DoubleVector3 dir = new DoubleVector3(v.get(0, best), v.get(1, best), v.get(2, best));
		// An eigenvector's sign is arbitrary, so it is pointed from the first point towards the
		// last. With one point there is no such check.
		if (n > 1) {
			DoublePoint3 a = points.get(0), b = points.get(n - 1);
			if ((b.x - a.x) * dir.x + (b.y - a.y) * dir.y + (b.z - a.z) * dir.z < 0)
				dir.negate();
		}
		t.setOrigin(new DoublePoint3(cx, cy, cz));
		// setNormal picks x and y anew around dir.
		t.setNormal(dir, flip);
		return t;
	}

	/**
	 * Frames of the consecutive sections of a polyline given as a list of point lists (or points):
	 * one frame per segment, origin at its start, normal along it. Null when there is no segment.
	 */
	public static List<Transform> toSections(List<?> polygons, boolean flip) {
		List<Tuple3d> points = new ArrayList<>();
		if (polygons != null)
			for (Object o : polygons)
				collect(o, points);
		List<Transform> sections = new ArrayList<>();
		// The lists are flattened first, so the last point of one list and the first of the next
		// also make a section.
		for (int i = 0; i + 1 < points.size(); i++) {
			DoubleVector3 d = new DoubleVector3(points.get(i + 1));
			d.sub(points.get(i));
			// Repeated points give no direction and are skipped.
			if (d.lengthSquared() == 0)
				continue;
			Transform t = new Transform();
			t.setOrigin(points.get(i));
			t.setNormal(d, flip);
			sections.add(t);
		}
		// Null, not an empty list, when no two consecutive points differ.
		return sections.isEmpty() ? null : sections;
	}

	private static void collect(Object o, List<Tuple3d> into) {
		// Nested iterables are walked depth first; other objects are ignored.
		if (o instanceof Tuple3d t)
			into.add(t);
		else if (o instanceof Tuple3f f)
			into.add(new DoublePoint3(f));
		else if (o instanceof Iterable<?> it)
			for (Object e : it)
				collect(e, into);
	}

	@Override
	public String toString() {
		return "Transform[origin=" + origin + ", x=" + xAxis + ", y=" + yAxis + ", z=" + zAxis + "]";
	}

	/**
	 * Turns the rotation of the matrix (its columns U, V, W) so that the given axis points along the value; of the
	 * other two, the one that comes first in the order keeps its direction as far as it can (made perpendicular),
	 * the last is their cross product in the frame's hand. A zero value leaves the matrix as it is.
	 */
	public static void alignAxis(FloatVector3 value, AxisKind axis, AxisKind[] order, Matrix42 m) {
		Vector3d target = new Vector3d(value.x, value.y, value.z);
		if (target.lengthSquared() == 0)
			return;
		target.normalize();
		Vector3d[] columns = new Vector3d[3];
		for (int c = 0; c < 3; c++)
			columns[c] = new Vector3d(m.getElement(0, c), m.getElement(1, c), m.getElement(2, c));
		// The first axis in the order other than the given one keeps its direction. With none, it
		// is U, or V when the axis is U.
		AxisKind second = null;
		for (AxisKind k : order)
			if (k != axis && second == null)
				second = k;
		if (second == null)
			second = axis == AxisKind.U ? AxisKind.V : AxisKind.U;
		// The ordinals of U, V and W add up to 3, so this gives the remaining one: axis W with
		// second U leaves V.
		AxisKind third = AxisKind.values()[3 - axis.ordinal() - second.ordinal()];
		Vector3d keep = new Vector3d(columns[second.ordinal()]);
		// The kept column loses its part along the target, making it perpendicular.
		keep.scaleAdd(-keep.dot(target), target, keep);
		// The kept column lay along the target, so any perpendicular is used instead.
		if (keep.lengthSquared() < 1e-24)
			keep = perpendiculars(target)[0];
		keep.normalize();
		Vector3d last = new Vector3d();
		// U x V = W, V x W = U, W x U = V: the third follows the cyclic order of the first two
		boolean cyclic = (second.ordinal() - axis.ordinal() + 3) % 3 == 1;
		// Axis U with second V is cyclic: last = U cross V = W. Axis U with second W is not: last
		// = W cross U = V.
		if (cyclic)
			last.cross(target, keep);
		else
			last.cross(keep, target);
		columns[axis.ordinal()] = target;
		columns[second.ordinal()] = keep;
		columns[third.ordinal()] = last;
		// Only the top three rows of the rotation columns are rewritten; the translation column
		// and the bottom row stay.
		for (int c = 0; c < 3; c++) {
			m.setElement(0, c, columns[c].x);
			m.setElement(1, c, columns[c].y);
			m.setElement(2, c, columns[c].z);
		}
	}
}
