package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pushes the settings of the dialog live when the second detail slider moves.
 */
class SecondRefreshListener implements ChangeListener {
	final SettingsDialog2 owner;

	SecondRefreshListener(SettingsDialog2 owner) {
		this.owner = owner;
	}

	public void stateChanged(ChangeEvent ce) {
		// Runs on every change, also while the slider is still being dragged.
		owner.pushSettings();
	}
}
