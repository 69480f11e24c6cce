package geom;

/**
 * A line direction: a 3D vector read as doubles.
 */
public interface Direction3 extends Tuple3
{
}
