/*
 * Any action makes the owner's extended dialog visible; nothing in this listener hides it again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowVisibleListener implements ActionListener {
    final OptionsPanel owner;
    ShowVisibleListener(OptionsPanel owner) { this.owner = owner; }
    @Override
    public void actionPerformed(ActionEvent ignored) {
        owner.extendedDialog.setVisible(true);
    }
}
