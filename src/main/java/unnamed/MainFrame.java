package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

/**
 * The program's main window as the checks and dialogs see it: its frame, whether it stays on top, whether it has the
 * focus, the debug switch, and the dialogs registered with it while they are open.
 */
public class MainFrame {

	/** Whether the main window stays above the others. */
	public static boolean alwaysOnTop;

	private static boolean debugMode;
	private static MainFrame instance;

	public final JFrame frame;
	/** Whether the main window has the focus. */
	public volatile boolean interactive;

	/**
	 * Copy-on-write, so dialogs can register or unregister while the list is being iterated.
	 */
	private final List<Object> registered = new CopyOnWriteArrayList<>();

	/** Wraps the frame and follows its focus. */
	public MainFrame(JFrame frame) {
		this.frame = frame;
		frame.addWindowFocusListener(new WindowFocusHandler(this));
		// alwaysOnTop is read only here; changing it later does not affect an existing frame.
		frame.setAlwaysOnTop(alwaysOnTop);
	}

	/** The main window, made on first use. */
	public static synchronized MainFrame getInstance() {
		// Synchronized, so concurrent first calls make one instance; frames made with the
		// constructor are not stored here.
		if (instance == null) instance = new MainFrame(new JFrame());
		return instance;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean on) {
		debugMode = on;
	}

	/** Remembers a dialog open over the main window. */
	public void register(Object dialog) {
		// A dialog that is already registered is not added again.
		if (!registered.contains(dialog)) registered.add(dialog);
	}

	public void unregister(Object dialog) {
		registered.remove(dialog);
	}
}
