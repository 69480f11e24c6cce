package unnamed;

/** A process-wide switch that the route editor turns over while it builds its table without its strings. */
public final class ToggleState {

	/**
	 * volatile, so a set on one thread is seen by get on any other.
	 */
	private static volatile boolean state;

	private ToggleState() {
	}

	public static boolean get() {
		return state;
	}

	public static void set(boolean value) {
		state = value;
	}
}
