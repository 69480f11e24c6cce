/*
 * On close, removes the dialog from the shared key dispatcher if one exists. It then stores -1,
 * the value of JOptionPane.CLOSED_OPTION, as the option pane value.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ReleaseOnCloseListener extends WindowAdapter {
    final RadioChoiceDialog owner;

    ReleaseOnCloseListener(RadioChoiceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (AppContext3.getKeyDispatcher() != null)
            AppContext3.getKeyDispatcher().removeMatcher(owner);
        owner.optionPane.setValue(new Integer(-1));
    }
}
