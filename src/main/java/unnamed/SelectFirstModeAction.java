/*
 * Switches the TimerFrame model to its first mode, then selects buttonOne and clears buttonTwo, so
 * only one of that pair shows as chosen.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectFirstModeAction extends AbstractAction {
    final TimerFrame owner;

    SelectFirstModeAction(TimerFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.model.selectFirstMode();
        owner.buttonOne.setSelected(true);
        owner.buttonTwo.setSelected(false);
    }
}
