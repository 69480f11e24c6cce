/*
 * Clears the owner's childWindow reference once that window has been closed, which is after
 * disposal rather than during closing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClearFrameOnCloseListener extends WindowAdapter {
    final AppContext5 owner;

    ClearFrameOnCloseListener(AppContext5 owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent event) {
        owner.childWindow = null;
    }
}
