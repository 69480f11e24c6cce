/*
 * Window focus listener that copies each gain and loss of focus into the owning WindowFrame's
 * focused flag.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusTracker implements WindowFocusListener { final WindowFrame owner; FocusTracker(WindowFrame windowFrame) {owner = windowFrame;}
    @Override
    public void windowGainedFocus(WindowEvent e) {
        owner.focused =true;
    }
    @Override
    public void windowLostFocus(WindowEvent e) {
        owner.focused =false;

    }
}
