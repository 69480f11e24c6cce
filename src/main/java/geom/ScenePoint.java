package geom;

/**
 * A picked point of the scene, read as doubles; every {@link Coordinate} is one.
 */
public interface ScenePoint extends Tuple3
{
}
