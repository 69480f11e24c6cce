package unnamed;

/**
 * The run mode switch a messaging session reads before each step: unset (null) in a normal run, where a step that has
 * handed its work on returns at once; a mode name makes the steps carry on (a diagnostic run).
 */
public final class RuntimeMode {
	/**
	 * Volatile so a mode set on one thread is seen by the session's thread at its next step.
	 */
	private static volatile String mode;

	private RuntimeMode() {
	}

	public static String current() {
		return mode;
	}

	public static void set(String value) {
		mode = value;
	}
}
