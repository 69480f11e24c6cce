/*
 * Ends the whole program with status 0 once the owner's window has been closed and disposed.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseListener extends WindowAdapter {
    final Application owner;

    ExitOnCloseListener(Application owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        System.exit(0);
    }
}
