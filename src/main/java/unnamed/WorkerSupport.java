package unnamed;

/**
 * The run-wide state text of the background tasks (null while none is set): a task reads it when it starts; with
 * no state its loops take their first step before they check their counts.
 */
public final class WorkerSupport {

	/**
	 * Volatile, so a value set on one thread is seen by tasks starting on others.
	 */
	private static volatile String state;

	private WorkerSupport() {
	}

	public static String state() {
		return state;
	}

	public static void setState(String value) {
		state = value;
	}
}
