package geom;

/**
 * A point or vector of three double coordinates. The double point and vector types of this package are such tuples
 * (vecmath's Tuple3d gives them getX/getY/getZ).
 */
public interface DoubleTuple3 {

	/**
	 * These getters read doubles; nothing in this interface narrows to float.
	 */
	double getX();

	double getY();

	double getZ();
}
