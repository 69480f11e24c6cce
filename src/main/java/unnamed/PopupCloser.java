package unnamed;

import java.awt.Component;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** Hides a component shown in a pop-up menu when the menu goes away (so it lets go of what it registered). */
public class PopupCloser implements PopupMenuListener {

	private final Component content;
	/**
	 * Set only while the content is being hidden.
	 */
	private boolean closing;

	public PopupCloser(Component content) {
		this.content = content;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		close();
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		close();
	}

	/** Hides the content once (hiding it may close the menu again, which calls back here). */
	private void close() {
		if (closing)
			return;
		closing = true;
		try {
			content.setVisible(false);
		} finally {
			// Reset in finally so a later close still works if hiding throws.
			closing = false;
		}
	}
}
