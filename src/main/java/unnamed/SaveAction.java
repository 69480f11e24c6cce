/*
 * Action that, when fired, requests cancellation of its ProgressWorker owner.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SaveAction extends AbstractAction {
    final ProgressWorker owner;
    SaveAction(ProgressWorker owner, String name) {
        super(name);
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // The event is ignored, and every firing makes the same request.
        owner.requestCancel();
    }
}
