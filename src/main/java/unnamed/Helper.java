package unnamed;

/**
 * The loaders' shared run-state value: a loader sets it when it starts (SceneLoader starts it at 0 for each read).
 */
public final class Helper {

	/**
	 * volatile, so a value set on one thread is seen by the others.
	 */
	private static volatile int state;

	private Helper() {
	}

	/** Sets the run-state value the loaders share. */
	public static void init(int value) {
		state = value;
	}
}
