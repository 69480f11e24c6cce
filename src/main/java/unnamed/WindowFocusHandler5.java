/*
 * Keeps the owner dialog registered with its profile only while it has window focus: gaining focus
 * registers it, and losing focus unregisters it.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler5 implements WindowFocusListener {
    final DialogFrame owner;
    WindowFocusHandler5(DialogFrame owner) { this.owner = owner; }
    @Override
    public void windowLostFocus(WindowEvent e) {
        owner.profile.unregister(owner);
    }
    @Override
    public void windowGainedFocus(WindowEvent e) {
        owner.profile.register(owner);
    }
}
