package geom;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A point in 3D space, in double or float precision (see {@link DoublePoint3} and {@link FloatPoint3}).
 * Its coordinates are read as x(), y(), z() of {@link ClickEvent} (vecmath's own getX() is final and
 * float in FloatPoint3).
 */
public interface Coordinate extends ScenePoint
{
  void setX(double value);
  void setY(double value);
  void setZ(double value);
  void setX(float value);
  void setY(float value);
  void setZ(float value);

  void projectFrom(Point4Source point);
  boolean epsilonEquals(ClickEvent other);

  default Tuple3d toTuple3d() { return new Point3d(x(), y(), z()); }
  /**
   * Built from the float getters, so a double point is narrowed here.
   */
  default Tuple3f toTuple3f() { return new Point3f(getFloatX(), getFloatY(), getFloatZ()); }

  default double distanceSquaredTo(final Coordinate other)
  {
    // Read through x(), y() and z(), so a double point keeps full precision; (0,0,0) to (3,4,0)
    // gives 25.
    final double dx = x() - other.x(), dy = y() - other.y(), dz = z() - other.z();
    return dx * dx + dy * dy + dz * dz;
  }
  /**
   * For example, (0,0,0) to (3,4,0) gives 5.
   */
  default double distanceTo(final Coordinate other) { return Math.sqrt(distanceSquaredTo(other)); }
  default double distanceL1To(final Coordinate other)
  {
    // This is the sum of the absolute differences; (0,0,0) to (3,4,0) gives 7.
    return Math.abs(x() - other.x()) + Math.abs(y() - other.y()) + Math.abs(z() - other.z());
  }
  default double distanceLinfTo(final Coordinate other)
  {
    // This is the largest absolute difference; (0,0,0) to (3,4,0) gives 4.
    return Math.max(Math.abs(x() - other.x()), Math.max(Math.abs(y() - other.y()), Math.abs(z() - other.z())));
  }
  /**
   * Each float variant computes in double and narrows only the final result.
   */
  default float floatDistanceTo(final Coordinate other) { return (float) distanceTo(other); }
  default float floatDistanceL1To(final Coordinate other) { return (float) distanceL1To(other); }
  default float floatDistanceLinfTo(final Coordinate other) { return (float) distanceLinfTo(other); }
  default float floatDistanceSquaredTo(final Coordinate other) { return (float) distanceSquaredTo(other); }
}
