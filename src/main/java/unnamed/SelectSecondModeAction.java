/*
 * Switches the TimerFrame model to its second mode, then selects buttonTwo and clears buttonOne,
 * so only one of that pair shows as chosen.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectSecondModeAction extends AbstractAction {
    final TimerFrame owner;

    SelectSecondModeAction(TimerFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.model.selectSecondMode();
        owner.buttonTwo.setSelected(true);
        owner.buttonOne.setSelected(false);
    }
}
