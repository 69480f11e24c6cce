/*
 * Calls the owner's pushSettings on every change event from whatever component it is registered
 * with.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RefreshListenerH implements ChangeListener {
	final SettingsDialog2 owner;

	RefreshListenerH(SettingsDialog2 owner) {
		this.owner = owner;
	}

        public void stateChanged(ChangeEvent ce) {
			owner.pushSettings();
		}
}
