package geom;

import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Implementation of {@link Point3f} with float coordinates.
 *
 * @see Point3f
 */
public class FloatPoint3 extends Point3f
  implements Coordinate, Position3, PickTarget
{
  /**
   * The serial version UID used for serialization.
   */
  private static final long serialVersionUID = 6465180029530032773L;

  private static boolean flag;

  static
  {
    // The flag starts false, so this assignment never runs and the flag stays false after class
    // load.
    if (FloatPoint3.isFlag()) { FloatPoint3.setFlag(true); }
  }

  /**
   * Constructor for {@code Point3f}
   */
  public FloatPoint3() { super(); }
  /**
   * Constructor that takes a {@code Tuple3f} as its parameter.
   *
   * @param p1	the Tuple3f object
   */
  public FloatPoint3(final Tuple3f p1) { super(p1); }
  /**
   * Constructor that takes a {@code Tuple3d} as its parameter.
   *
   * @param p1	the Tuple3d object
   */
  public FloatPoint3(final Tuple3d p1) { super(p1); }
  /**
   * Constructor for {@code Point3f} that takes in three floats as its parameters.
   *
   * @param x	the x coordinate
   * @param y	the y coordinate
   * @param z	the z coordinate
   */
  public FloatPoint3(final float x, final float y, final float z) { super(x, y, z); }
  /**
   * Constructor for {@code Point3f} that takes an array of floats as its parameter.
   *
   * @param p	the array of length 3 containing x,y,z in order
   */
  public FloatPoint3(final float[] p) { super(p); }
  /**
   * Constructor for {@code Point3f} that takes an array of doubles as its parameter.
   *
   * @param p	the array of length 3 containing x,y,z in order
   */
  public FloatPoint3(final double[] p) { super((float) p[0], (float) p[1], (float) p[2]); }




  @Override
  public float getFloatX() { return this.x; }

  @Override
  public float getFloatY() { return this.y; }

  @Override
  public float getFloatZ() { return this.z; }

  @Override
  public void setX(final double value) { this.x = (float) value; }

  @Override
  public void setY(final double value) { this.y = (float) value; }

  @Override
  public void setZ(final double value) { this.z = (float) value; }




  /**
   * The other coordinate is narrowed with toTuple3f, so the distance is computed in float.
   */
  @Override
  public float floatDistanceTo(final Coordinate other) { return super.distance(new Point3f(other.toTuple3f())); }

  /**
   * Example: (0,0,0) to (1,2,3) gives 6, the sum of absolute differences.
   */
  @Override
  public float floatDistanceL1To(final Coordinate other) { return super.distanceL1(new Point3f(other.toTuple3f())); }

  /**
   * Example: (0,0,0) to (1,2,3) gives 3, the largest absolute difference.
   */
  @Override
  public float floatDistanceLinfTo(final Coordinate other) { return super.distanceLinf(new Point3f(other.toTuple3f())); }

  /**
   * No square root is taken: (0,0,0) to (1,2,3) gives 14.
   */
  @Override
  public float floatDistanceSquaredTo(final Coordinate other) { return super.distanceSquared(new Point3f(other.toTuple3f())); }

  /**
   * Divides by the given point's w; a w of zero gives infinite or NaN components.
   */
  @Override
  public void projectFrom(final Point4Source point) { super.project(point.toPoint4f()); }

  /**
   * The absolute tolerance 1e-07 is near the float epsilon for values close to one, so points far
   * from the origin rarely compare equal unless identical.
   */
  @Override
  public boolean epsilonEquals(final ClickEvent other) { return epsilonEquals(other.toPoint3f(), 1e-07F); }

  /**
   * Returns a copy of the given {@code Coordinate} as a {@code FloatPoint3}
   *
   * @param position	the given {@code Coordinate}
   * @return <strong>null</strong> if {@code position} is <strong>null</strong>, otherwise a {@code FloatPoint3}
   */
  public static FloatPoint3 copyOf(final Coordinate position)
  {
    // A null argument gives null; a double source is rounded through its float getters.
    return (position == null) ? null : new FloatPoint3(position.getFloatX(),
        position.getFloatY(), position.getFloatZ());
  }

  public static void setFlag(final boolean flag)
  {
    // A static field shared by every caller of the class.
    FloatPoint3.flag = flag;
  }

  public static boolean isFlag() { return FloatPoint3.flag; }

  /**
   * Returns <strong>true</strong> if unset.
   *
   * @return <strong>true</strong> if unset
   */
  public static boolean isUnset() { return !FloatPoint3.isFlag(); }

  /** The point in double precision. */
  public DoublePoint3 toDouble() { return new DoublePoint3(this); }

  /** As {@link #toDouble()}. */
  public DoublePoint3 toDoublePoint() { return toDouble(); }
}
