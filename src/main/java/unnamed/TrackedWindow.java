package unnamed;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A window whose being open is shown by an indicator. The first one opened is the primary, the next the
 * secondary; closing one of them resets both indicators.
 */
public class TrackedWindow extends JDialog {
	private static final long serialVersionUID = 1L;

	static TrackedWindow primaryIndicator;
	static TrackedWindow secondaryIndicator;

	private boolean tracked;

	public TrackedWindow(JFrame owner, String title) {
		super(owner, title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new ResetOnCloseListener(this));
		// The primary slot is taken when empty or when its window's indicator was reset. Otherwise
		// this window takes the secondary slot, so a third window replaces the second.
		if (primaryIndicator == null || !primaryIndicator.isTracked()) {
			primaryIndicator = this;
		} else {
			secondaryIndicator = this;
		}
		// Set after the slot is chosen, so the check above read only earlier windows.
		setActive(true);
	}

	/** Shows or resets the indicator of this window. */
	public void setActive(boolean tracked) {
		this.tracked = tracked;
	}

	public boolean isTracked() {
		return tracked;
	}
}
