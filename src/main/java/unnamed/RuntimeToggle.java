package unnamed;

/**
 * A run-state switch of its own, apart from {@link Flags4}: the appearance styles flip it once they are built, and
 * nothing else reads it.
 */
public class RuntimeToggle {
	/**
	 * Volatile: it is set and read from different threads without locking.
	 */
	private static volatile boolean state;

	public static boolean get() {
		return state;
	}

	public static void set(boolean value) {
		state = value;
	}
}
