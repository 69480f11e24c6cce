/*
 * On close, saves the editor's state to a Cache for its target, unless the edit was cancelled or
 * there is no target; the editor is disposed either way.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PersistOnCloseListener extends WindowAdapter {
    final Editor2 owner;

    PersistOnCloseListener(Editor2 owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (!owner.cancelled && owner.target != null)
            new Cache(owner.source, owner.target).save(owner.target, owner.getState());
        owner.dispose();
    }
}
