/*
 * Switches the TimerFrame model to its third mode, then selects buttonFour and clears buttonFive,
 * so only one of that pair shows as chosen.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectThirdModeAction extends AbstractAction {
    final TimerFrame owner;

    SelectThirdModeAction(TimerFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.model.selectThirdMode();
        owner.buttonFour.setSelected(true);
        owner.buttonFive.setSelected(false);
    }
}
