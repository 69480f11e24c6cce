/*
 * Routes a close request on the path chooser window to the owner's saveAndClose.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseActionListener extends WindowAdapter {
    final PathChooserDialog owner;

    CloseActionListener(PathChooserDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.saveAndClose();
    }
}
