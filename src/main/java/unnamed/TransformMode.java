package unnamed;

/**
 * The transform a handle applies to the selected object. The shared level counts the rotation
 * handles laid out since the last reset.
 */
public enum TransformMode {
	DEFAULT, TRANSLATE, ROTATE;

	/**
	 * Shared by all constants, so setting it through any mode changes it for every handle.
	 */
	private static int level;

	public static int getLevel() { return level; }

	public static void setLevel(int level) { TransformMode.level = level; }

	/** @return the current level, 0 when no handle has been laid out */
	public static int getFlag() { return level; }

	/** @return the current level as the drag mode of the handles */
	public static int getMode() { return level; }
}
