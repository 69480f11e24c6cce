/*
 * Ties a spinner's unit-settings subscription to whether it sits in a Swing hierarchy: the owner's
 * observer is registered for its setting when the component is added and unregistered when it is
 * removed.
 */
package unnamed;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class AncestorHandler implements AncestorListener {
    final ValueSpinner owner;


    AncestorHandler(ValueSpinner valueSpinner) {
        owner = valueSpinner;
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        // Unregistering here keeps a detached spinner from staying subscribed to unit changes.
        UnitSettings.removeObserver(owner.modelObserver, owner.setting);
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        UnitSettings.addObserverToUnits(owner.modelObserver, owner.setting);
    }
}
