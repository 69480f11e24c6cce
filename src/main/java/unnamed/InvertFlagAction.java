/*
 * Toggles the application's flagged state by writing back the negation of isFlagged, then asks the
 * owning toolbar to refresh after the change.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class InvertFlagAction extends AbstractAction {
    final ActionToolBar2 owner;

    InvertFlagAction(ActionToolBar2 owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.application.setFlagged(!owner.application.isFlagged());
        owner.refresh();
    }
}
