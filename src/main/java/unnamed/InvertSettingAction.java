/*
 * Toggles the application's overlay setting by writing back the negation of isOverlayEnabled, so
 * two activations restore the original value.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class InvertSettingAction extends AbstractAction {
    final ActionToolBar2 owner;

    InvertSettingAction(ActionToolBar2 owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.application.setOverlayEnabled(!owner.application.isOverlayEnabled());
    }
}
