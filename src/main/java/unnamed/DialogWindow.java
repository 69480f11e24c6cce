package unnamed;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JWindow;

/**
 * A small window shown over another one that goes away as soon as the mouse leaves it (DialogExitListener), unless it
 * is locked (pinned) open.
 */
public class DialogWindow extends JWindow {

	private static final long serialVersionUID = 1L;

	/** Set while the window is to stay open. */
	final AtomicBoolean lock = new AtomicBoolean();

	public DialogWindow(Window owner) {
		super(owner);
		// The listener is put on the content pane, not on the window itself.
		getContentPane().addMouseListener(new DialogExitListener(this));
	}

	/** Whether the lock holds the window open. */
	public static boolean isLocked(AtomicBoolean lock) {
		// Reads the flag it is given, not the lock of any particular window.
		return lock.get();
	}
}
