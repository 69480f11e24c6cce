/*
 * Forwards each activation to the owning toolbar's application as a confirmDelete call; the
 * event's contents are not read.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExecuteAction extends AbstractAction {
    final ActionToolBar2 owner;

    ExecuteAction(ActionToolBar2 owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.application.confirmDelete();
    }
}
