/*
 * Calls the owner's pushSettings on every change event from whatever component it is registered
 * with.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RefreshListenerF implements ChangeListener {
	final SettingsDialog2 owner;

	RefreshListenerF(SettingsDialog2 owner) {
		this.owner = owner;
	}

        public void stateChanged(ChangeEvent ce) {
			owner.pushSettings();
		}
}
