/*
 * Closing the submit dialog runs the owner's cancel; opening it does nothing here.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SaveOnCloseListener extends WindowAdapter {
    final SubmitDialog owner;

    SaveOnCloseListener(SubmitDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowOpened(WindowEvent e) {

    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.cancel();
    }
}
