package unnamed;

import java.awt.GraphicsEnvironment;

/** How the program runs (with or without a screen), and the status of a deleted target. */
public final class SystemInfo2 {

	/** The status a target takes when its group is removed. */
	public static final int DELETED = -1;

	private SystemInfo2() {
	}

	/** "headless" without a screen, else "desktop". */
	public static String getMode() {
		// Asks AWT at each call, so the answer follows the java.awt.headless setting.
		return GraphicsEnvironment.isHeadless() ? "headless" : "desktop";
	}
}
