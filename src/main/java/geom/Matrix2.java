package geom;

import org.jogamp.vecmath.Matrix3d;

/** A 3x3 double matrix: the plane transforms (rotation, scale and offset of 2D points) of the page and pose files. */
public class Matrix2 extends Matrix3 {

  /**
   * Starts all zero, not as the identity, as its Matrix3 parent does.
   */
  public Matrix2() { super(); }

  public Matrix2(final Matrix3d m) { super(m); }
}
