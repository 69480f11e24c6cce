package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Stops the media browser's key handling when its window closes. */
class WindowEventHandler extends WindowAdapter {

	final MediaBrowserDialog owner;

	WindowEventHandler(MediaBrowserDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Only hides the dialog; the window is not disposed here.
		owner.setVisible(false);
	}
}
