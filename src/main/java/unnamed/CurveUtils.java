package unnamed;

/**
 * Run-wide switch of the curve and mesh generators (ElbowBuilder, ElbowData, Prism). While it is enabled their
 * loops take a first pass before checking their bound; it is off unless something sets it.
 */
public final class CurveUtils {

	/**
	 * Volatile, so a switch set on one thread is seen by generators running on another.
	 */
	private static volatile boolean enabled;

	private CurveUtils() {
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		return !enabled;
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}
}
