/*
 * Opens a DateTimeDialog seeded with the model's current date in milliseconds, stores the date it
 * returns back in the owner's model, then clears both toggle buttons.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetDurationAction extends AbstractAction {
    final TimerFrame owner;
    ResetDurationAction(TimerFrame timerFrame, String resetDurationItem) {
        super(resetDurationItem);
        owner = timerFrame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        var dateTimeDialog = new DateTimeDialog(2, owner.model.getDate().getTime());
        var date = dateTimeDialog.getDate();
        owner.model.setDate(date);
        // Both buttons are deselected after every reset, whatever date the dialog returned.
        owner.buttonTwo.setSelected(false);
        owner.buttonOne.setSelected(false);
    }
}
