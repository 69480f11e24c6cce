package unnamed;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix3;
import geom.Matrix4;
import geom.Matrix42;
import geometry.Progress;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Vector3d;

/**
 * Conversion between the program's internal (right-handed) coordinates and the left-handed coordinates that the
 * user sees and that files carry: the two differ by a mirror of the z axis ({@link #rightHandMatrix}), so each
 * conversion is its own inverse. "left" methods turn internal values into left-handed ones, "right" methods turn
 * left-handed values into internal ones. Also plain matrix helpers (point transforms, axes, parsing).
 */
public final class TransformUtils {

    /** Mirror of the z axis that turns left-handed coordinates into right-handed ones (and back). */
    public static final Matrix4 rightHandMatrix = new Matrix4(new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, -1, 0,
            0, 0, 0, 1 });

    private TransformUtils() {
    }

    // ---- in-place conversions

    public static DoublePoint3 applyLeftPoint(DoublePoint3 p) {
        // The mirror has no translation and negates only z, so this equals applyRightPoint.
        rightHandMatrix.transform(p);
        return p;
    }

    public static FloatPoint3 applyLeftPoint(FloatPoint3 p) {
        // Negating z directly gives the same result as the mirror matrix.
        p.z = -p.z;
        return p;
    }

    public static DoublePoint3 applyRightPoint(DoublePoint3 p) {
        rightHandMatrix.transform(p);
        return p;
    }

    public static FloatPoint3 applyRightPoint(FloatPoint3 p) {
        p.z = -p.z;
        return p;
    }

    public static DoublePoint3 applyLeftVector(DoublePoint3 v) {
        // Points and directions convert alike, since the mirror has no translation part.
        v.z = -v.z;
        return v;
    }

    public static FloatPoint3 applyLeftDirection(FloatPoint3 v) {
        v.z = -v.z;
        return v;
    }

    /** A picked scene direction in the user's (left-handed) axes (PointToolPanel's direction pick). */
    public static DoubleVector3 applyLeftDirection(DoubleVector3 v) {
        v.z = -v.z;
        return v;
    }

    public static FloatPoint3 applyRightDirection(FloatPoint3 v) {
        v.z = -v.z;
        return v;
    }

    /**
     * An axes matrix (one axis a column) in the other hand: the z mirror on both sides (M * m * M), its own inverse.
     * With {@code copy} the given matrix stays as it is.
     */
    public static Matrix3 rotateColumnsOf(Matrix3 m, boolean copy) {
        // For M = diag(1, 1, -1), M*m*M negates exactly the four entries that mix z with x or y;
        // m22 is negated twice and keeps its sign.
        Matrix3 r = copy ? new Matrix3(m) : m;
        r.m02 = -r.m02;
        r.m12 = -r.m12;
        r.m20 = -r.m20;
        r.m21 = -r.m21;
        return r;
    }

    // ---- converted copies

    public static FloatPoint3 leftPointCopy(FloatPoint3 p) {
        // Either direction works here, since the conversion is its own inverse.
        return applyRightPoint(new FloatPoint3(p));
    }

    public static FloatPoint3 rightPointCopy(FloatPoint3 p) {
        return applyRightPoint(new FloatPoint3(p));
    }

    public static DoublePoint3 rightVectorCopy(DoublePoint3 v) {
        return applyRightPoint(new DoublePoint3(v));
    }

    public static DoubleVector3 rightDirectionCopy(DoubleVector3 v) {
        return new DoubleVector3(v.x, v.y, -v.z);
    }

    public static DoubleVector3 createLeftDirection(double x, double y, double z) {
        return new DoubleVector3(x, y, -z);
    }

    public static DoubleVector3 createRightDirection(double x, double y, double z) {
        return new DoubleVector3(x, y, -z);
    }

    public static DoublePoint3 createRightVector(double x, double y, double z) {
        return new DoublePoint3(x, y, -z);
    }

    /** A copy of the conversion matrix. */
    public static Matrix4 leftMatrixCopy() {
        return new Matrix4(rightHandMatrix);
    }

    /** A copy of the conversion matrix as a transform of a shape. */
    public static Matrix42 leftScaleCopy() {
        return new Matrix42(rightHandMatrix);
    }

    /** The transform of a new shape: the identity. */
    public static Matrix42 defaultTransform() {
        final Matrix42 m = new Matrix42();
        m.setIdentity();
        return m;
    }

    /** {@code m} (a transform in internal coordinates) expressed in left-handed coordinates: C m C. */
    public static Matrix4 composeLeftMatrix(Matrix4 m) {
        // C*m*C turns m into the other hand. Example: a translation by (1, 2, 3) becomes one by
        // (1, 2, -3).
        final Matrix4 r = new Matrix4(rightHandMatrix);
        r.mul(m);
        r.mul(rightHandMatrix);
        return r;
    }

    /** {@code m} (a transform in left-handed coordinates) expressed in internal coordinates: C m C. */
    public static Matrix4 composeRightMatrix(Matrix4 m) {
        // Left and right are the same product, because C is its own inverse.
        return composeLeftMatrix(m);
    }

    public static Matrix42 composeLeftScale(Matrix42 m) {
        return new Matrix42(composeLeftMatrix(m));
    }

    public static Matrix42 composeRightScale(Matrix42 m) {
        return new Matrix42(composeLeftMatrix(m));
    }

    // ---- plain transforms

    /** {@code p} transformed by {@code m}, as a new point. */
    public static DoublePoint3 apply(FloatPoint3 p, Matrix4 m) {
        final DoublePoint3 r = new DoublePoint3(p);
        m.transform(r);
        return r;
    }

    /** {@code p} transformed by {@code m}, as a new point. */
    public static DoublePoint3 transformPoint(DoublePoint3 p, Matrix4 m) {
        final DoublePoint3 r = new DoublePoint3(p);
        if (m != null)
            m.transform(r);
        return r;
    }

    /** {@code p} transformed by {@code m} in place (unchanged without a matrix); returns {@code p}. */
    public static Progress transform(Progress p, Matrix4d m) {
        if (m != null)
            m.transform(p);
        return p;
    }

    /**
     * The matrix as text, its 16 numbers row by row ({@link Transforms#matrixToString}); expressed in the user's
     * left-handed coordinates when {@code leftHanded}, inverted first when {@code inverse}.
     */
    public static String format(Matrix4d m, boolean leftHanded, boolean inverse) {
        if (m == null)
            return "";
        // Inverts a copy, so the caller's matrix is left as it is. Inverting before converting
        // equals converting before inverting: C m^-1 C = (C m C)^-1.
        Matrix4 r = new Matrix4(m);
        if (inverse)
            r.invert();
        return Transforms.matrixToString(leftHanded ? composeLeftMatrix(r) : r);
    }

    /** The translation (origin) of {@code placement} transformed by {@code m}. */
    public static DoublePoint3 transformPoint(Matrix42 placement, Matrix4 m) {
        // Only the translation column is read; the rotation and scale of placement play no part.
        final DoublePoint3 r = new DoublePoint3(placement.m03, placement.m13, placement.m23);
        if (m != null)
            m.transform(r);
        return r;
    }

    public static FloatPoint3 toFloatPoint(DoublePoint3 p) {
        return new FloatPoint3(p);
    }

    /** A 3D point of the x/z plane as a homogeneous 2D point (x, z, 1). */
    public static DoublePoint3 flatVectorXZ(DoublePoint3 p) {
        // Example: (2, 5, 7) becomes (2, 7, 1).
        return new DoublePoint3(p.x, p.z, 1.0);
    }

    /** A homogeneous 2D point (x, y, w) as the 3D point (x, 0, y) of the x/z plane. */
    public static DoublePoint3 flatVectorXY(DoublePoint3 p) {
        // w is dropped. Example: (2, 7, 1) becomes (2, 0, 7).
        return new DoublePoint3(p.x, 0, p.y);
    }

    /** The matrix whose columns are the three axes and whose translation is {@code origin}. */
    /**
     * The placement a transform dialog gives, in the frame its values are shown in (the campaign's model frame, see
     * Campaign.toPoint): a scale by {@code scale} about {@code origin}, then a move by {@code offset} when relative,
     * else from {@code input} (the target's position; zero for an import) to {@code offset}. The frame and the two
     * file formats add nothing here: the values are already in the frame, and a format (OutputFormat) is a file kind
     * with no axis convention of its own.
     */
    public static Matrix4 buildTransform(boolean relative, DoublePoint3 input, DoubleVector3 offset, DoubleVector3 origin,
            DoubleVector3 scale, EvalContext frame, OutputFormat importFormat, OutputFormat exportFormat) {
        // In absolute mode the move is offset minus input, so the target ends at offset. With no
        // input, offset is the move itself.
        Vector3d move = new Vector3d(offset);
        if (!relative && input != null) {
            move.sub(input);
        }
        // x' = s*x + (o - s*o) + move keeps the origin o fixed under the scale. Example: with
        // scale 2 about 1 and no move, 1 stays 1 and 3 becomes 5.
        return new Matrix4(new double[] { scale.x, 0, 0, origin.x - scale.x * origin.x + move.x,
                0, scale.y, 0, origin.y - scale.y * origin.y + move.y,
                0, 0, scale.z, origin.z - scale.z * origin.z + move.z,
                0, 0, 0, 1 });
    }

    public static Matrix4 fromAxes(DoubleVector3 xAxis, DoubleVector3 yAxis, DoubleVector3 zAxis, DoublePoint3 origin) {
        final Matrix4 m = new Matrix4();
        m.setIdentity();
        m.setColumn(0, xAxis.x, xAxis.y, xAxis.z, 0);
        m.setColumn(1, yAxis.x, yAxis.y, yAxis.z, 0);
        m.setColumn(2, zAxis.x, zAxis.y, zAxis.z, 0);
        m.setColumn(3, origin.x, origin.y, origin.z, 1);
        return m;
    }

    // ---- parsing

    private static double[] numbers(String spec) {
        if (spec == null)
            return null;
        // Strips one leading [ or ( and one trailing ] or ); the two need not match, so "[1, 2;
        // 3)" gives 1, 2, 3.
        final String s = spec.trim().replaceAll("^[\\[(]|[\\])]$", "").trim();
        if (s.isEmpty())
            return null;
        // A leading separator yields an empty first part, which fails to parse and makes the whole
        // text null.
        final String[] parts = s.split("[,;\\s]+");
        final double[] v = new double[parts.length];
        try {
            for (int i = 0; i < parts.length; i++)
                v[i] = Double.parseDouble(parts[i]);
        } catch (NumberFormatException e) {
            // One bad number rejects the whole text, not just that part.
            return null;
        }
        return v;
    }

    /**
     * The point "x, y, z" of {@code spec}, or null when it is no such point; when {@code convert}, the point is
     * taken as left-handed and turned into internal coordinates.
     */
    public static DoublePoint3 parseVectorOptionalInvert(String spec, boolean convert) {
        final double[] v = numbers(spec);
        if (v == null || v.length != 3)
            return null;
        final DoublePoint3 p = new DoublePoint3(v);
        return convert ? applyRightPoint(p) : p;
    }

    /**
     * A matrix from {@code spec}: 16 numbers (row by row), 12 numbers (3 rows of 4) or a translation "x, y, z".
     * Null when the text holds none of these.
     */
    public static Matrix4 parseVector(String spec) {
        final double[] v = numbers(spec);
        if (v == null)
            return null;
        final Matrix4 m = new Matrix4();
        m.setIdentity();
        // Row by row: 12 numbers fill the top three rows, and the bottom row keeps 0 0 0 1 from
        // the identity.
        if (v.length == 16 || v.length == 12) {
            for (int i = 0; i < v.length; i++)
                m.setElement(i / 4, i % 4, v[i]);
        } else if (v.length == 3) {
            // Three numbers give an identity rotation with this translation.
            m.setTranslation(new Vector3d(v));
        } else {
            return null;
        }
        return m;
    }

    /**
     * Sets the rotation of {@code target} from {@code spec}: three angles in degrees about x, y and z (applied in that
     * order), or nine numbers of a 3x3 matrix row by row. When {@code convert}, the rotation is taken as left-handed
     * and turned into internal coordinates. False (and {@code target} unchanged) when the text holds neither.
     */
    public static boolean parseRotationInto(String spec, Matrix42 target, boolean convert) {
        final double[] v = numbers(spec);
        if (v == null || (v.length != 3 && v.length != 9))
            return false;
        final Matrix3d r = new Matrix3d();
        if (v.length == 9) {
            // Nine numbers are taken row by row.
            r.set(v);
        } else {
            final Matrix3d a = new Matrix3d();
            // r = Rz * Ry * Rx, so on a vector the x rotation acts first, then y, then z. Example:
            // "90, 0, 0" is a quarter turn about x alone.
            r.rotZ(Math.toRadians(v[2]));
            a.rotY(Math.toRadians(v[1]));
            r.mul(a);
            a.rotX(Math.toRadians(v[0]));
            r.mul(a);
        }
        if (convert) {
            // Embedded in a 4x4 with no translation so the same C*m*C conversion applies; only the
            // 3x3 part is read back.
            final Matrix4 m = new Matrix4();
            m.setIdentity();
            m.setRotation(r);
            composeRightMatrix(m).getRotationScale(r);
        }
        target.setRotationScale(r);
        return true;
    }

    // ---- property values (TransformPropertyPanel)

    /**
     * A stored point value of a property as it is shown: lengths scaled by the frame's scale (AppContext4.scaleOf), then
     * moved by {@code transform} when one is given; a new value, the stored one is not changed.
     */
    public static ClickEvent convertValue(PropertyKey key, ClickEvent value, double scale, Matrix4 transform) {
        // Without a key the type is null, and the value is copied unscaled.
        Vec3Copy shown = scaledCopy(value, scale, key != null ? key.getType() : null);
        // The transform acts after scaling, so it works in shown units.
        if (shown != null && transform != null) {
            transform.transform(shown);
        }
        return shown;
    }

    /**
     * An independent copy of a point value of the given type, in shown units: scaled when the type is a length that
     * follows the frame's scale (not the *_INVARIANT ones), else as it is; null stays null.
     */
    public static ClickEvent convertToUnit(ClickEvent value, double scale, PropertyType type) {
        return scaledCopy(value, scale, type);
    }

    private static Vec3Copy scaledCopy(ClickEvent value, double scale, PropertyType type) {
        if (value == null) {
            return null;
        }
        // Works on a fresh copy, so scaling or transforming never changes the stored value.
        Vec3Copy copy = new Vec3Copy(value.getPoint());
        // Only LENGTH types without the _INVARIANT suffix follow the frame's scale.
        if (type != null && type.getUnit() == Unit.LENGTH && !type.name().endsWith("_INVARIANT")) {
            copy.scale(scale);
        }
        return copy;
    }
}
