/*
 * When the window is closing, unregisters the owner from the key dispatcher and then sets its
 * option pane value to -1, as JOptionPane.CLOSED_OPTION.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UnregisterOnCloseListener extends WindowAdapter {
    final OptionPaneDialog owner;

    UnregisterOnCloseListener(OptionPaneDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        AppContext3.getKeyDispatcher().removeMatcher(owner);
        owner.optionPane.setValue(new Integer(-1));
    }
}
