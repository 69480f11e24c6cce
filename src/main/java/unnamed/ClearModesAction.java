/*
 * Clears every mode in the TimerFrame's model, then deselects buttonOne and buttonTwo so neither
 * button stays shown as active.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearModesAction extends AbstractAction {
    final TimerFrame owner;

    ClearModesAction(TimerFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.model.clearModes();
        owner.buttonTwo.setSelected(false);
        owner.buttonOne.setSelected(false);
    }
}
