/*
 * On each key release, marks the options dialog dirty and its temp directory as changed, then
 * revalidates, unless suppressEvents is set.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseForwarder extends KeyAdapter {
    final OptionsDialog2 owner;

    KeyReleaseForwarder(OptionsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (owner.suppressEvents)
            return;
        owner.dirty = true;
        owner.tempDirChanged = true;
        owner.validateFields();
    }
}
