/*
 * Stops the owner's model when the timer frame's window is closing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseDelegateListener extends WindowAdapter {
    final TimerFrame owner;

    CloseDelegateListener(TimerFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.model.stop();
    }
}
