package unnamed;

/** A run-wide counter of the table cell editors (how many edits were started while the run flag was active). */
public final class FlowCounter {

	/**
	 * volatile gives visibility, but a get followed by a set from two threads can lose a count.
	 */
	private static volatile int count;

	private FlowCounter() {
	}

	public static int get() {
		return count;
	}

	public static void set(int value) {
		count = value;
	}
}
