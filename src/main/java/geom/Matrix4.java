package geom;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Vector3d;

/**
 * Implementation of {@code Matrix4d}: a 4x4 transform of double values, beside the point and vector types of this
 * package.
 *
 * @see Matrix4d
 */
public class Matrix4 extends Matrix4d
{
  /**
   * This value is part of the serialized form; changing it makes earlier serialized matrices
   * unreadable.
   */
  private static final long serialVersionUID = 4520316842374160617L;

  /** Constructor for an all-zero matrix; call {@link #setIdentity()} for the identity. */
  public Matrix4() { super(); }
  /** Copy of another matrix. */
  public Matrix4(final Matrix4d m) { super(m); }
  /** Copy of a float matrix. */
  public Matrix4(final Matrix4f m) { super(m); }
  /** The 16 values in row-major order. */
  public Matrix4(final double[] v) { super(v); }
  /** Rotation and scale from the 3x3 matrix, then the translation. */
  public Matrix4(final Matrix3d rotation, final Vector3d translation, final double scale) { super(rotation, translation, scale); }
  /** The matrix of a Java3D transform. */
  public Matrix4(final Transform3D transform) { super(); transform.get(this); }
}
