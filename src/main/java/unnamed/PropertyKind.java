package unnamed;

/** Dimensions and frame-axis components of a shape, as property keys. */
public enum PropertyKind implements PropertyKey {
	/**
	 * Three dimensions, then the nine components of the frame's X, Y and Z axes.
	 */
	WIDTH, HEIGHT, DEPTH, DIR_X_X, DIR_X_Y, DIR_X_Z, DIR_Y_X, DIR_Y_Y, DIR_Y_Z, DIR_Z_X, DIR_Z_Y, DIR_Z_Z
}
