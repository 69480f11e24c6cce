package geom;

/**
 * Any 3-component tuple of the geometry package (points and vectors), read as doubles.
 */
public interface Tuple3
{
  double getX();
  double getY();
  double getZ();
}
