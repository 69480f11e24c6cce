package geom;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A 3x3 matrix of double values (the axes of a coordinate system, one per column; a rotation), beside the
 * point and vector types of this package, whose float vectors it reads and fills column by column.
 *
 * @see Matrix3d
 */
public class Matrix3 extends Matrix3d
{
  private static final long serialVersionUID = 1L;

  /** Constructor for an all-zero matrix; call {@link #setIdentity()} for the identity. */
  public Matrix3() { super(); }

  /** Copy of another matrix. */
  public Matrix3(final Matrix3d m) { super(m); }

  /** Sets a column from a float vector. */
  public final void setColumn(final int column, final Tuple3f v) { setColumn(column, v.x, v.y, v.z); }

  /** Copies a column into a float vector. */
  public final void getColumn(final int column, final Tuple3f v)
  {
    // The column must be 0, 1 or 2 for getElement. Each double element is narrowed to float, which
    // can lose precision.
    v.x = (float) getElement(0, column);
    v.y = (float) getElement(1, column);
    v.z = (float) getElement(2, column);
  }
}
