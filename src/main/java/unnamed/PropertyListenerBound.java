/*
 * Property change listener that keeps a reference to its ScanSettingsDialog and does nothing on
 * each event it receives.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PropertyListenerBound implements PropertyChangeListener {
    final ScanSettingsDialog owner;

    PropertyListenerBound(ScanSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void propertyChange(PropertyChangeEvent changeEvent) {
    }
}
