package geom;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

/**
 * A 3D direction vector in double precision; {@link DoubleVector3} is the one the program mostly uses.
 */
public class Vector3 extends Vector3d
{
  private static final long serialVersionUID = 1L;

  public Vector3() { super(); }
  public Vector3(final double x, final double y, final double z) { super(x, y, z); }
  public Vector3(final Tuple3d t) { super(t); }
  /**
   * Float components widen to double exactly.
   */
  public Vector3(final Tuple3f t) { super(t); }
  /**
   * v needs at least three elements; only the first three are read.
   */
  public Vector3(final double[] v) { super(v); }
}
