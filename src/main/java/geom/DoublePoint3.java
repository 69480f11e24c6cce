package geom;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import unnamed.Flags4;

/**
 * Implementation of {@code Point3d} with double coordinates.
 *
 * @see Point3d
 */
public class DoublePoint3 extends Point3d
  implements Coordinate, Position3, PickTarget
{
  /**
   * The serial version UID used for serialization.
   */
  private static final long serialVersionUID = 8477053594922208600L;

  private static Flags4[] cache;

  static
  {
    // The cache is null at class load, so a one-element array of null entries is always created
    // here.
    if (DoublePoint3.getCache() == null) { DoublePoint3.setCache(new Flags4[1]); }
  }

  /**
   * Constructor for {@code Point3d}.
   */
  public DoublePoint3() { super(); }
  /**
   * Constructor that takes a {@code Tuple3d} as its parameter.
   *
   * @param p1	the Tuple3d object
   */
  public DoublePoint3(final Tuple3d p1) { super(p1); }
  /**
   * Constructor that takes a {@code Tuple3f} as its parameter.
   *
   * @param p1	the Tuple3f object
   */
  public DoublePoint3(final Tuple3f p1) { super(p1); }
  /**
   * Constructor for {@code Point3d} that takes in three doubles as its parameters.
   *
   * @param x	the x coordinate
   * @param y	the y coordinate
   * @param z	the z coordinate
   */
  public DoublePoint3(final double x, final double y, final double z) { super(x, y, z); }
  /**
   * Constructor for {@code Point3d} that takes an array of doubles as its parameter.
   *
   * @param p	the array of length 3 containing x,y,z in order
   */
  public DoublePoint3(final double[] p) { super(p); }
  /**
   * Constructor for {@code DoublePoint3} that takes an array of floats as its parameter.
   *
   * @param p	the array of length 3 containing x,y,z in order
   */
  public DoublePoint3(final float[] p) { super(p[0], p[1], p[2]); }




  @Override
  public float getFloatX() { return (float) this.x; }

  @Override
  public float getFloatY() { return (float) this.y; }

  @Override
  public float getFloatZ() { return (float) this.z; }




  @Override
  public void setX(final float value) { this.x = value; }

  @Override
  public void setY(final float value) { this.y = value; }

  @Override
  public void setZ(final float value) { this.z = value; }

  @Override
  public double distanceTo(final Coordinate other)
  {
    // The other coordinate is read through toTuple3d, so the distance uses double precision.
    return super.distance(new Point3d(other.toTuple3d()));
  }

  @Override
  public double distanceL1To(final Coordinate other)
  {
    // The L1 distance is the sum of absolute component differences: (0,0,0) to (1,2,3) gives 6.
    return super.distanceL1(new Point3d(other.toTuple3d()));
  }

  @Override
  public double distanceLinfTo(final Coordinate other)
  {
    // The L-infinity distance is the largest component difference: (0,0,0) to (1,2,3) gives 3.
    return super.distanceLinf(new Point3d(other.toTuple3d()));
  }

  @Override
  public double distanceSquaredTo(final Coordinate other)
  {
    // This skips the square root: (0,0,0) to (1,2,3) gives 14.
    return super.distanceSquared(new Point3d(other.toTuple3d()));
  }

  @Override
  public void projectFrom(final Point4Source point)
  {
    // Point3d.project divides x, y and z by the given point's w; a w of zero gives infinite or NaN
    // components.
    super.project(point.toPoint4d());
  }

  /**
   * The tolerance 1e-20 is absolute, so only nearly identical points compare equal.
   */
  @Override
  public boolean epsilonEquals(final ClickEvent other) { return epsilonEquals(other.toPoint3d(), 1e-20); }

  /** Returns the point as a vector from the origin. */
  public DoubleVector3 toVector() { return new DoubleVector3(this); }

  /**
   * Returns a copy of the given {@code Coordinate} as a {@code DoublePoint3}
   *
   * @param position	the given {@code Coordinate}
   * @return <strong>null</strong> if {@code position} is <strong>null</strong>, otherwise a {@code DoublePoint3}
   */
  public static DoublePoint3 copyOf(final Coordinate position)
  {
    // A null argument gives null; the double getters keep full precision.
    return (position == null) ? null : new DoublePoint3(position.x(),
        position.y(), position.z());
  }

  /**
   * The array is stored by reference and replaces the one made in the static block.
   */
  public static void setCache(final Flags4[] cache) { DoublePoint3.cache = cache; }

  public static Flags4[] getCache() { return DoublePoint3.cache; }
}
