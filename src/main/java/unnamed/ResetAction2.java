/*
 * On each activation, tells the owning toolbar's application to copy the current selection; the
 * event itself is never read.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetAction2 extends AbstractAction {
    final ActionToolBar2 owner;

    ResetAction2(ActionToolBar2 owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.application.copySelected();
    }
}
