/*
 * Routes a close request on the transform dialog to the owner's okAndClose.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class QuitOnCloseListener extends WindowAdapter {
    final TransformDialog owner;

    QuitOnCloseListener(TransformDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.okAndClose();
    }
}
