package unnamed;

/**
 * A step of the run-state switch that the name checks and tree selection read ({@link AppContext6#aJ()},
 * {@link App2#bB()}): unset (null) in a normal run, where the checks look at each entry in turn; set by a
 * diagnostic run, where they take the first entry without a bounds check.
 */
public final class StateToken {
	/**
	 * Volatile so a switch made on one thread is seen by checks on others; null means a normal
	 * run.
	 */
	private static volatile StateToken[] current;

	private final String name;

	public StateToken(String name) {
		this.name = name;
	}

	/** The tokens of the running state, or null in a normal run. */
	public static StateToken[] current() {
		return current;
	}

	/**
	 * Passing null switches back to a normal run.
	 */
	public static void setCurrent(StateToken[] tokens) {
		current = tokens;
	}

	@Override
	public String toString() {
		return name;
	}
}
