package unnamed;

/** Run-wide switch read by the shape and cluster code (Prism, ClusterFinder) and toggled by Settings6. */
public final class Environment3 {

	/**
	 * Volatile, so a toggle made on one thread is seen by readers on others.
	 */
	private static volatile boolean flag;

	private Environment3() {
	}

	public static boolean isFlagSet() {
		return flag;
	}

	public static void setFlag(boolean value) {
		flag = value;
	}

	public static boolean isDisabled() {
		return !flag;
	}
}
