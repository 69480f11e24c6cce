/*
 * Sets the owner's toggle button tool tip to the string from buildQueryString on every change
 * event, keeping the tip current.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ToolTipUpdater implements ChangeListener {

    final AppContext2 owner;

    ToolTipUpdater(AppContext2 _owner) {
        owner = _owner;
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        owner.toggleButton.setToolTipText( owner.buildQueryString() );
    }
}
