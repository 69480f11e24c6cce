/*
 * Notifies the owner through onWindowClosed once the window has been closed, that is, after
 * disposal.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosedNotifyListener extends WindowAdapter {
    final AppContext5 owner;

    ClosedNotifyListener(AppContext5 owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        owner.onWindowClosed();
    }
}
