package unnamed;

/** A process-wide switch that the tile loader turns over on each recursive pass and the line features read. */
public final class RuntimeFlag {

	/**
	 * Volatile so a value set on the loader's thread is seen at once by readers on other threads.
	 */
	private static volatile boolean set;

	private RuntimeFlag() {
	}

	public static boolean isSet() {
		return set;
	}

	public static void set(boolean value) {
		set = value;
	}
}
