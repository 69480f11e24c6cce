/*
 * Switches the TimerFrame model to its fourth mode, then selects buttonFive and clears buttonFour,
 * so only one of that pair shows as chosen.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectFourthModeAction extends AbstractAction {
    final TimerFrame owner;

    SelectFourthModeAction(TimerFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.model.selectFourthMode();
        owner.buttonFive.setSelected(true);
        owner.buttonFour.setSelected(false);
    }
}
