package unnamed;

/** The run-wide counter of the detection model's state: detection results read it and step it when they are redrawn. */
public final class ModelRef {

	/**
	 * Volatile, so every thread reads the last value set.
	 */
	private static volatile int mode;

	private ModelRef() {
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int value) {
		mode = value;
	}
}
