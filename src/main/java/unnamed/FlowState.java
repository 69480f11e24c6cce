package unnamed;

/**
 * Shared run-state of the file and scene helpers: a toggle, a mark and a counter. All are off (zero)
 * from the start; a caller that sets one sets it for all readers.
 */
public final class FlowState {

	private static volatile boolean toggled;
	private static volatile boolean marked;
	/**
	 * Not volatile. Every access goes through the synchronized methods below, which makes each
	 * write visible to other threads.
	 */
	private static int value;

	private FlowState() {
	}

	public static boolean isToggled() {
		return toggled;
	}

	public static void setToggled(boolean on) {
		toggled = on;
	}

	public static boolean isMarked() {
		return marked;
	}

	public static void setMarked(boolean on) {
		marked = on;
	}

	/** The current counter value. */
	public static synchronized int nextValue() {
		// Only reads the counter and never advances it. Callers store the next value themselves.
		return value;
	}

	public static synchronized void store(int newValue) {
		value = newValue;
	}

	/** The counter as the first flag of a pass. */
	public static synchronized int primary() {
		return value;
	}

	/** The counter as the second flag of a pass. */
	public static synchronized int secondary() {
		return value;
	}
}
