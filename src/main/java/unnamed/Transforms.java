package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.DoubleVector4;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix42;
import geom.Point2;

/**
 * Helpers for 4x4 transformation matrices (column vectors: a point p maps to M * p): identities,
 * products, inverses, frames and rotations, transforming single coordinates, and reading, writing and
 * formatting matrices. Every matrix returned is a {@link Matrix42}, which is also a {@link Matrix4}.
 */
public final class Transforms {
	private Transforms() {
	}

	// ---------------------------------------------------------------- making matrices

	public static Matrix42 identity() {
		return new Matrix42();
	}

	/**
	 * The transform as a surface placement: the identity for a missing transform, else a copy divided by its
	 * homogeneous corner (m33) so that the corner is 1.
	 */
	public static geometry.Surface normalize(Matrix4d m) {
		// A missing transform places the surface at the identity rather than failing.
		geometry.Surface surface = new geometry.Surface();
		if (m == null) {
			surface.setIdentity();
			return surface;
		}
		surface.set(m);
		// A corner of 0 is left as is, since dividing by it would give infinities; with a corner
		// of 2 every element is halved, so a translation of 4 becomes 2 and the corner 1.
		if (m.m33 != 0 && m.m33 != 1) {
			surface.mul(1 / m.m33);
		}
		return surface;
	}

	public static Matrix42 identityTransform() {
		return new Matrix42();
	}

	public static Matrix42 identityMatrix() {
		return new Matrix42();
	}

	public static Matrix42 createIdentity() {
		return new Matrix42();
	}

	public static Matrix42 createMatrix() {
		return new Matrix42();
	}

	/** The matrix of the twelve numbers of a 3x4 affine transform (rows), with a scale for the rotation part. */
	public static Matrix42 compose(double m00, double m01, double m02, double m03, double m10, double m11, double m12,
			double m13, double m20, double m21, double m22, double m23, double scale) {
		// Only the rotation part is scaled: with scale 2, m00 = 1 becomes 2 while m03 = 5 stays 5;
		// the bottom row stays as a new Matrix42 leaves it.
		Matrix42 m = new Matrix42();
		m.m00 = m00 * scale;
		m.m01 = m01 * scale;
		m.m02 = m02 * scale;
		m.m03 = m03;
		m.m10 = m10 * scale;
		m.m11 = m11 * scale;
		m.m12 = m12 * scale;
		m.m13 = m13;
		m.m20 = m20 * scale;
		m.m21 = m21 * scale;
		m.m22 = m22 * scale;
		m.m23 = m23;
		return m;
	}

	/** A matrix whose columns are the three axes and whose translation is the origin. */
	public static Matrix42 frameMatrix(Tuple3f origin, Tuple3f x, Tuple3f y, Tuple3f z) {
		return buildFrame(new DoublePoint3(origin), new DoubleVector3(x), new DoubleVector3(y), new DoubleVector3(z));
	}

	public static Matrix42 basisFrom(FloatPoint3 origin, FloatVector3 x, FloatVector3 y, FloatVector3 z) {
		return frameMatrix(origin, x, y, z);
	}

	public static Matrix42 buildFrame(DoublePoint3 origin, DoubleVector3 x, DoubleVector3 y, DoubleVector3 z) {
		Matrix3d r = new Matrix3d();
		r.setColumn(0, x);
		r.setColumn(1, y);
		r.setColumn(2, z);
		// A scale of 1.0 keeps the axes exactly as given: they are neither normalized nor made
		// orthogonal.
		return new Matrix42(new Matrix4d(r, new Vector3d(origin), 1.0));
	}

	public static Matrix42 toMatrix(geom.Coordinate origin, geom.Tuple3 x, geom.Tuple3 y, geom.Tuple3 z) {
		return buildFrame(new DoublePoint3(origin.x(), origin.y(), origin.z()), vector(x), vector(y),
				vector(z));
	}

	private static DoubleVector3 vector(geom.Tuple3 t) {
		return new DoubleVector3(t.x(), t.y(), t.z());
	}

	/** A rotation matrix (no translation) from Euler angles x, y, z (radians), applied in the order x, y, z. */
	public static Matrix3d toRotation(DoubleVector3 euler) {
		Matrix3d rx = new Matrix3d(), ry = new Matrix3d(), rz = new Matrix3d();
		rx.rotX(euler.x);
		ry.rotY(euler.y);
		rz.rotZ(euler.z);
		// Builds Rz * Ry * Rx; with column vectors a point is turned about x first, then y, then
		// z, so swapping these products changes the result.
		rz.mul(ry);
		rz.mul(rx);
		return rz;
	}

	/** The 4x4 rotation (no translation) from Euler angles x, y, z (radians), as {@link #toRotation}. */
	public static Matrix42 rotationMatrix(DoubleVector3 euler) {
		return new Matrix42(new Matrix4d(toRotation(euler), new Vector3d(), 1.0));
	}

	/** The Euler angles (x, y, z, radians) of the rotation part of a matrix; the inverse of toRotation. */
	public static double[] extractAngles(Matrix4d m) {
		// In Rz * Ry * Rx the element m20 is -sin(y).
		double sy = -m.m20;
		// Rounding can push m20 slightly past 1, where asin gives NaN; the clamp keeps it in
		// -1..1.
		double y = Math.asin(Math.max(-1, Math.min(1, sy)));
		double x, z;
		// Near y = +-90 degrees (here within about 0.08 degrees) x and z turn about the same axis
		// and cannot be told apart, so z is taken as 0 and the whole turn goes into x.
		if (Math.abs(sy) < 0.999999) {
			x = Math.atan2(m.m21, m.m22);
			z = Math.atan2(m.m10, m.m00);
		} else {
			x = Math.atan2(-m.m12, m.m11);
			z = 0;
		}
		return new double[] { x, y, z };
	}

	/** A rotation by angle (radians) about an axis through a point. */
	public static Matrix42 axisRotation(DoubleVector3 axis, double angle, DoublePoint3 through) {
		Matrix4d rot = new Matrix4d();
		rot.set(new AxisAngle4d(axis, angle));
		Matrix4d to = translation(through.x, through.y, through.z);
		Matrix4d back = translation(-through.x, -through.y, -through.z);
		// Builds T(p) * R * T(-p): the point is moved to the origin, turned, then moved back, so
		// it stays fixed; the reverse order would not keep it in place.
		to.mul(rot);
		to.mul(back);
		return new Matrix42(to);
	}

	public static Matrix42 rotationAboutAxis(FloatVector3 axis, double angle, FloatPoint3 through) {
		return axisRotation(new DoubleVector3(axis), angle, new DoublePoint3(through));
	}

	/** The rotation that turns direction a onto direction b, about point center. */
	public static Matrix42 createRotation(DoubleVector3 a, DoubleVector3 b, DoublePoint3 center) {
		// Only the directions count; a zero-length a or b gives NaN when normalized.
		Vector3d na = new Vector3d(a), nb = new Vector3d(b);
		na.normalize();
		nb.normalize();
		Vector3d axis = new Vector3d();
		axis.cross(na, nb);
		double angle = na.angle(nb);
		// A cross product shorter than 1e-12 means the directions are parallel: the same direction
		// needs no turn, and opposite ones need a half turn about any axis at right angles to a.
		if (axis.lengthSquared() < 1e-24) {
			if (angle < 1e-9)
				return new Matrix42();
			// The helper axis must not lie along a; x is used unless a is mostly along x, when y
			// is used instead.
			Vector3d helper = Math.abs(na.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0);
			axis.cross(na, helper);
		}
		return axisRotation(new DoubleVector3(axis), angle, center);
	}

	private static Matrix4d translation(double x, double y, double z) {
		Matrix4d t = new Matrix4d();
		t.setIdentity();
		t.m03 = x;
		t.m13 = y;
		t.m23 = z;
		return t;
	}

	/** The rotation (axis and angle) that takes the orientation of a to that of b. */
	public static AxisAngle4d rotationBetween(Matrix4d a, Matrix4d b) {
		Matrix3d ra = new Matrix3d(), rb = new Matrix3d();
		a.getRotationScale(ra);
		b.getRotationScale(rb);
		// The transpose is the inverse only for a pure rotation, so scaled matrices give a wrong
		// turn; the result R satisfies R * Ra = Rb.
		ra.transpose();
		rb.mul(ra);
		AxisAngle4d aa = new AxisAngle4d();
		aa.set(rb);
		return aa;
	}

	/** The matrix rotated by another: rotation * m. */
	public static Matrix42 rotated(Matrix4d m, Matrix4d rotation) {
		// The rotation is applied after m, so it turns about the origin of the outer space, not
		// about m's own origin.
		Matrix42 r = new Matrix42(rotation);
		r.mul(m);
		return r;
	}

	// ---------------------------------------------------------------- products and inverses

	/** The product of matrices in order: a * b * c ... (nulls are skipped). */
	public static Matrix42 multiply(Matrix4d... matrices) {
		// Starts from the identity, so no matrices, or only nulls, give the identity; in a * b * c
		// the last matrix acts on a point first.
		Matrix42 r = new Matrix42();
		for (Matrix4d m : matrices)
			if (m != null)
				r.mul(m);
		return r;
	}

	public static Matrix42 multiplyAll(Matrix4d... matrices) {
		return multiply(matrices);
	}

	public static Matrix42 concat(Matrix4d... matrices) {
		return multiply(matrices);
	}

	public static Matrix42 combine(Matrix4d... matrices) {
		return multiply(matrices);
	}

	/** The product of the matrices (and frames) among the objects, in order. */
	public static Matrix42 combine(Object[] items) {
		return compose(items);
	}

	public static Matrix42 compose(Object[] items) {
		Matrix42 r = new Matrix42();
		for (Object o : items) {
			// Objects that are neither matrices nor Transforms are skipped without notice.
			if (o instanceof Matrix4d m)
				r.mul(m);
			else if (o instanceof Transform t)
				r.mul(t.toMatrix());
		}
		return r;
	}

	public static Matrix42 invert(Matrix4d m) {
		Matrix42 r = new Matrix42(m);
		r.invert();
		return r;
	}

	/** The inverse of a plane transform (a 3x3 matrix of 2D points with their offset, as Page keeps them). */
	public static geom.Matrix2 invert(Matrix3d m) {
		geom.Matrix2 r = new geom.Matrix2(m);
		r.invert();
		return r;
	}

	public static Matrix42 inverse(Matrix4d m) {
		return invert(m);
	}

	public static Matrix42 invert4(Matrix4d m) {
		return invert(m);
	}

	// ---------------------------------------------------------------- applying

	public static double transformX(double x, double y, double z, double w, Matrix4d m) {
		// w = 1 transforms a point and w = 0 a direction, which ignores the translation; the
		// bottom row is not used and nothing is divided by w.
		return m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w;
	}

	public static double transformY(double x, double y, double z, double w, Matrix4d m) {
		return m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w;
	}

	public static double transformZ(double x, double y, double z, double w, Matrix4d m) {
		return m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w;
	}

	public static double localX(double x, double y, double z, double w, Matrix4d m) {
		return transformX(x, y, z, w, m);
	}

	public static double localY(double x, double y, double z, double w, Matrix4d m) {
		return transformY(x, y, z, w, m);
	}

	public static double localZ(double x, double y, double z, double w, Matrix4d m) {
		return transformZ(x, y, z, w, m);
	}

	/** The z of the transformed point: its distance from the plane the matrix maps to z = 0. */
	public static double planeDistance(double x, double y, double z, double w, Matrix4d m) {
		return transformZ(x, y, z, w, m);
	}

	/** The point moved by the matrix; a copy of it when there is no matrix (null). */
	public static DoublePoint3 transformPoint(Tuple3d p, Matrix4d m) {
		if (m == null)
			return new DoublePoint3(p.x, p.y, p.z);
		return new DoublePoint3(transformX(p.x, p.y, p.z, 1, m), transformY(p.x, p.y, p.z, 1, m),
				transformZ(p.x, p.y, p.z, 1, m));
	}

	/** The vector turned by the matrix; a copy of it when there is no matrix (null). */
	public static DoubleVector3 transformVector(Tuple3d v, Matrix4d m) {
		if (m == null)
			return new DoubleVector3(v.x, v.y, v.z);
		return new DoubleVector3(transformX(v.x, v.y, v.z, 0, m), transformY(v.x, v.y, v.z, 0, m),
				transformZ(v.x, v.y, v.z, 0, m));
	}

	/** Moves the matrix's point (x, y, z) in place: the result replaces the matrix's translation. */
	public static void apply(Matrix4d m, float x, float y, float z) {
		// Adds to the translation: a matrix at (1, 0, 0) moved by (2, 0, 0) ends at (3, 0, 0).
		m.m03 += x;
		m.m13 += y;
		m.m23 += z;
	}

	public static void applyTranslation(Matrix4d m, Tuple3d offset) {
		m.m03 += offset.x;
		m.m13 += offset.y;
		m.m23 += offset.z;
	}

	public static DoublePoint3 getTranslation(Matrix4d m) {
		return new DoublePoint3(m.m03, m.m13, m.m23);
	}

	public static DoublePoint3 toPoint(Matrix4d m) {
		return getTranslation(m);
	}

	public static void setTranslation(Matrix4d m, ClickEvent p) {
		m.m03 = p.x();
		m.m13 = p.y();
		m.m23 = p.z();
	}

	/** The translation of a matrix as a vector, or null for no matrix or one that moves nothing (a pure turn). */
	public static DoubleVector3 extract(Matrix4d m) {
		// Only an exact zero counts as no move (-0.0 is zero too), so a translation of 1e-15 still
		// yields a vector.
		return m == null || m.m03 == 0 && m.m13 == 0 && m.m23 == 0 ? null : new DoubleVector3(m.m03, m.m13, m.m23);
	}

	// ---------------------------------------------------------------- directions

	/** The angle (radians, 0..pi) between two directions. */
	public static double angleBetween(DoubleVector3 a, DoubleVector3 b) {
		return new Vector3d(a).angle(new Vector3d(b));
	}

	/** A direction rotated by angle (radians) about an axis through the origin. */
	public static DoubleVector3 rotate(DoubleVector3 v, DoubleVector3 axis, double angle) {
		Matrix3d r = new Matrix3d();
		r.set(new AxisAngle4d(axis, angle));
		DoubleVector3 out = new DoubleVector3(v);
		r.transform(out);
		return out;
	}

	/**
	 * The turn between two directions: x, y, z the unit axis (a cross b) and w the angle from a to b
	 * (radians). Null when the directions are parallel.
	 */
	public static DoubleVector4 circumcircle(DoubleVector3 a, DoubleVector3 b) {
		Vector3d axis = new Vector3d();
		axis.cross(a, b);
		// Opposite directions and zero-length vectors also give null, since their cross product is
		// zero; the angle is 0..pi.
		if (axis.lengthSquared() < 1e-24)
			return null;
		axis.normalize();
		return new DoubleVector4(axis.x, axis.y, axis.z, new Vector3d(a).angle(new Vector3d(b)));
	}

	/** The unit direction of longitude x and latitude y (radians), written into out. */
	public static void sphericalToCartesian(Point2 lonLat, Tuple3d out) {
		double lon = lonLat.x, lat = lonLat.y;
		// z is up here: longitude 0, latitude 0 gives (1, 0, 0), and latitude pi/2 gives (0, 0,
		// 1).
		out.set(Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat));
	}

	// ---------------------------------------------------------------- Java 3D

	public static TransformGroup toTransformGroup(Matrix4d m) {
		TransformGroup group = new TransformGroup(new Transform3D(m));
		// Java 3D allows capabilities to be set only before the group is live or compiled; without
		// these its transform cannot be read or changed afterwards.
		group.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		group.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		return group;
	}

	// ---------------------------------------------------------------- reading and writing

	/** Reads 16 doubles (row by row); transposed reads them column by column. */
	public static Matrix42 readMatrix(DataInputStream in, boolean transposed) throws IOException {
		Matrix42 m = new Matrix42();
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				double v = in.readDouble();
				// Transposed puts the second number read at row 1, column 0 instead of row 0,
				// column 1; a short stream ends in an EOFException.
				if (transposed)
					m.setElement(j, i, v);
				else
					m.setElement(i, j, v);
			}
		return m;
	}

	public static Matrix42 read(DataInputStream in, boolean transposed) throws IOException {
		return readMatrix(in, transposed);
	}

	public static Matrix42 readTransform(DataInputStream in, boolean transposed) throws IOException {
		return readMatrix(in, transposed);
	}

	/** Writes 16 doubles, row by row (a failed write is an UncheckedIOException). The tag and indent are for text formats and not written here. */
	public static void writeTransform(Matrix4d m, DataOutputStream out, String tag, String indent) {
		try {
			// Big-endian doubles, 128 bytes, in the order readMatrix reads them untransposed.
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < 4; j++)
					out.writeDouble(m.getElement(i, j));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void write(Matrix4d m, DataOutputStream out, String tag, String indent) {
		writeTransform(m, out, tag, indent);
	}

	/** The matrix as text lines (as {@link #toCommands}). */
	public static List<String> toLines(Matrix4d m) {
		return toCommands(m);
	}

	/** The matrix as parameter lines (as {@link #toCommands}). */
	public static List<String> describeMatrix(Matrix4d m) {
		return toCommands(m);
	}

	/** The matrix as command lines that {@link #applyCommand} reads back: one line of its 16 numbers. */
	public static List<String> toCommands(Matrix4d m) {
		List<String> commands = new ArrayList<>();
		commands.add(matrixToString(m));
		return commands;
	}

	/** Writes 16 doubles, row by row, as {@link #readMatrix} reads them back. */
	public static void writeMatrix(Matrix4d m, DataOutputStream out) {
		writeTransform(m, out, null, null);
	}

	public static void writeMatrix(Transform t, DataOutputStream out, String tag, String indent) throws IOException {
		writeTransform(t.toMatrix(), out, tag, indent);
	}

	/** Reads a matrix from a text file of 16 numbers (row by row). */
	public static Matrix42 matrixOf(Path file) {
		try {
			// Numbers may be separated by spaces, commas or semicolons; an empty file yields no
			// tokens and leaves the new matrix unchanged.
			String[] tokens = Files.readString(file).trim().split("[\\s,;]+");
			Matrix42 m = new Matrix42();
			parseRow(tokens, m);
			return m;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Fills a matrix from up to 16 numbers given row by row. */
	public static void parseRow(String[] tokens, Matrix4d m) {
		int k = 0;
		for (String t : tokens) {
			// Blank tokens, such as the empty first token before a leading comma, do not use up a
			// place.
			if (t == null || t.isBlank())
				continue;
			if (k >= 16)
				break;
			// The k-th number goes to row k / 4, column k % 4: the 7th number (k = 6) lands at row
			// 1, column 2. Fewer than 16 leave the rest unchanged, more are ignored, and a token
			// that is no number throws NumberFormatException.
			m.setElement(k / 4, k % 4, Double.parseDouble(t.trim()));
			k++;
		}
	}

	public static void parseTransform(String[] tokens, Matrix4d m) {
		parseRow(tokens, m);
	}

	public static void applyTokens(String[] tokens, Matrix4d m) {
		parseRow(tokens, m);
	}

	public static void applyCommand(String[] tokens, Matrix4d m) {
		parseRow(tokens, m);
	}

	/** The 16 numbers, row by row, separated by spaces (empty for no matrix). */
	public static String matrixToString(Matrix4d m) {
		if (m == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				if (sb.length() > 0)
					sb.append(' ');
				// Double.toString does not depend on the locale and keeps every digit, so parseRow
				// reads the text back exactly.
				sb.append(m.getElement(i, j));
			}
		return sb.toString();
	}

	/** The matrix as text, as {@link #matrixToString} writes it (AnimationKeyframe saves its transform so). */
	public static String toText(Matrix4d m) {
		return matrixToString(m);
	}

	public static String describe(Matrix4d m) {
		return matrixToString(m);
	}

	/** The frame as text lines: origin, then the x, y and z axes. */
	public static List<String> formatLines(Transform t) {
		List<String> lines = new ArrayList<>(4);
		lines.add(format(t.getOrigin()));
		lines.add(format(new DoubleVector3(t.getAxisX())));
		lines.add(format(new DoubleVector3(t.getAxisY())));
		lines.add(format(new DoubleVector3(t.getAxisZ())));
		return lines;
	}

	private static String format(Tuple3d t) {
		// Locale.ROOT keeps '.' as the decimal point; %g keeps 6 significant digits, so this text
		// is only for reading, not for reading back exactly.
		return String.format(Locale.ROOT, "%g %g %g", t.x, t.y, t.z);
	}

	/** @return column {@code index} (0 to 2) of the matrix: the direction of that axis */
	public static DoubleVector3 column(int index, Matrix3d matrix) {
		return new DoubleVector3(matrix.getElement(0, index), matrix.getElement(1, index), matrix.getElement(2, index));
	}

	/** Puts the 3x3 matrix into the rotation and scale part of the 4x4 matrix (its translation is kept). */
	public static void copyToMatrix4(Matrix4d target, Matrix3d source) {
		target.setRotationScale(source);
	}

	/** Reads the rotation and scale part of the 4x4 matrix into the 3x3 matrix. */
	public static void copyFromMatrix4(Matrix3d target, Matrix4d source) {
		source.getRotationScale(target);
	}

	/**
	 * The point of the unit sphere at a longitude (x, radians, the heading from +z towards +x) and latitude (y, radians,
	 * up along +y).
	 */
	/**
	 * Sets the point to the unit vector of a direction given by its azimuth (from the x axis towards the y axis) and
	 * elevation (from the xy plane towards z), in radians, as the spherical coordinates of a scan give them.
	 */
	public static void setVector(double azimuth, double elevation, Tuple3d target) {
		// Same convention as sphericalToCartesian: azimuth 0, elevation 0 gives (1, 0, 0).
		double cosElevation = Math.cos(elevation);
		target.set(cosElevation * Math.cos(azimuth), cosElevation * Math.sin(azimuth), Math.sin(elevation));
	}

	public static geom.DoublePoint3 toCartesian(geom.Point2 lonLat) {
		double cosLat = Math.cos(lonLat.y);
		// Here y is up and longitude 0 points along +z: (0, 0) gives (0, 0, 1), unlike
		// sphericalToCartesian, which gives (1, 0, 0).
		return new geom.DoublePoint3(cosLat * Math.sin(lonLat.x), Math.sin(lonLat.y), cosLat * Math.cos(lonLat.x));
	}
}
