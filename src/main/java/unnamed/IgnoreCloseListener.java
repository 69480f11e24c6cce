/*
 * Answers a close request on the import dialog with an empty handler, so closing triggers no
 * action from this listener.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class IgnoreCloseListener extends WindowAdapter {
    final ImportDialog owner;

    IgnoreCloseListener(ImportDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {

    }
}
