/*
 * When the dialog window is closing, stores -1, the value of JOptionPane.CLOSED_OPTION, as the
 * owner's option pane value.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CancelOnCloseListener extends WindowAdapter {
    final SpinnerHolder owner;

    CancelOnCloseListener(SpinnerHolder owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.optionPane.setValue(new Integer(-1));
    }
}
