/*
 * Swing action that, on each activation, asks the owning toolbar's application to paste the
 * selected item and ignores the event itself.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearAction extends AbstractAction {
    final ActionToolBar2 owner;

    ClearAction(ActionToolBar2 owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.application.pasteSelected();
    }
}
