/*
 * Property change listener that keeps a reference to its ScanSettingsDialog and does nothing on
 * each event it receives.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PropertyListenerOwned implements PropertyChangeListener {
    final ScanSettingsDialog owner;

    PropertyListenerOwned(ScanSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void propertyChange(PropertyChangeEvent changeEvent) {
    }
}
