/*
 * Forwards a close request on the options dialog to the owner's confirmClose.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ShutdownListener extends WindowAdapter {
    final OptionsDialog2 owner;

    ShutdownListener(OptionsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.confirmClose();
    }
}
