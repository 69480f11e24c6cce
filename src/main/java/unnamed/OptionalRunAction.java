/*
 * Action that, when fired, asks its ProgressWorker to cancel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OptionalRunAction extends AbstractAction {
    private final ProgressWorker task;
    final PointCloudImport owner;
    OptionalRunAction(PointCloudImport owner, String name, ProgressWorker task) {
        super(name);
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A null task is allowed, and the action then does nothing.
        if (task != null) {
            task.requestCancel();
        }
    }
}
