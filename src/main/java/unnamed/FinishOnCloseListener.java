/*
 * Closes the import dialog through the owner's closeDialog when its window is closing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FinishOnCloseListener extends WindowAdapter {
    final ImportDialog owner;

    FinishOnCloseListener(ImportDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.closeDialog();
    }
}
