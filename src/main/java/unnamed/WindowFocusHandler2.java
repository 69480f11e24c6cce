/*
 * Registers the owner frame with its ledger's action handler when the window gains focus and
 * unregisters it when focus is lost, so registration follows focus.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler2 implements WindowFocusListener {

    final EntryManagerFrame owner;

    WindowFocusHandler2(EntryManagerFrame _owner) {
        owner = _owner;
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        owner.ledger.getActionHandler().unregister(owner);
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        owner.ledger.getActionHandler().register(owner);
    }
}
