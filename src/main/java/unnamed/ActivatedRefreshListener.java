/*
 * Forwards each activation of the watched window to the owning frame's refreshSelection call.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActivatedRefreshListener extends WindowAdapter {
    final MainFrame4 owner;

    ActivatedRefreshListener(MainFrame4 owner) {
        this.owner = owner;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        owner.refreshSelection();
    }
}
