package unnamed;

import geom.ClickEvent;
import geom.Matrix4;
import geom.Matrix42;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;

// Helpers for 4x4 transformation matrices: new identity matrices, applying a transformation or a translation to a
// matrix, and transforming one homogeneous coordinate (w = 1 for a point, 0 for a direction).
public final class MatrixUtil
{
    private MatrixUtil()
    {
    }

    /**
     * Every call returns a new identity matrix, so callers may change it freely.
     */
    public static Matrix4 create()
    {
        final Matrix4 m = new Matrix4();
        m.setIdentity();
        return m;
    }

    public static Matrix4 createIdentity()
    {
        return create();
    }

    // the matrix a missing transformation stands for
    public static Matrix4 defaultMatrix()
    {
        return create();
    }

    public static Matrix42 createTransform()
    {
        final Matrix42 m = new Matrix42();
        m.setIdentity();
        return m;
    }

    // target = target * transform
    public static void apply(final Matrix4 target, final Matrix4d transform)
    {
        // A null transform leaves the target as it is.
        if(transform != null)
            target.mul(transform);
    }

    // target = target * rotation (the 3x3 matrix as the upper left of a 4x4 one, no translation)
    public static void apply(final Matrix4 target, final Matrix3d rotation)
    {
        if(rotation == null)
            return;
        final Matrix4d transform = new Matrix4d();
        transform.setIdentity();
        // Only the upper-left 3x3 is replaced; the identity set before keeps the last row and
        // column, so nothing is translated.
        transform.setRotationScale(rotation);
        target.mul(transform);
    }

    // target = target * translation(offset)
    public static void apply(final Matrix4 target, final ClickEvent offset)
    {
        if(offset == null)
            return;
        final Matrix4d translation = new Matrix4d();
        translation.setIdentity();
        // The offset sits in the fourth column: a point (w = 1) moves by it and a direction (w =
        // 0) does not. Offset (2, 0, 0) takes point (1, 1, 1) to (3, 1, 1).
        translation.m03 = offset.x();
        translation.m13 = offset.y();
        translation.m23 = offset.z();
        target.mul(translation);
    }

    public static double transformX(final double x, final double y, final double z, final double w, final Matrix4d m)
    {
        // A null matrix returns the coordinate unchanged, as an identity would.
        return m == null ? x : m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w;
    }

    public static double transformY(final double x, final double y, final double z, final double w, final Matrix4d m)
    {
        return m == null ? y : m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w;
    }

    public static double transformZ(final double x, final double y, final double z, final double w, final Matrix4d m)
    {
        return m == null ? z : m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w;
    }
}
