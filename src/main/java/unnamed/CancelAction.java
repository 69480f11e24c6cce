/*
 * Action listener that forwards each action event to cancel() on the AppContext5 it was built
 * with, keeping ActionBase's other fields.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class CancelAction extends ActionBase {

    final AppContext5 owner;

    CancelAction(AppContext5 context, Object target, String label, Component component) {
        super(target, label, component);
        this.owner = context;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.cancel();
    }

}
