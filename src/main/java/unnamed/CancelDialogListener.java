/*
 * Marks the owning conflict dialog's result as CANCEL when the user closes its window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CancelDialogListener extends WindowAdapter {
    final FileConflictDialog owner;

    CancelDialogListener(FileConflictDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.result = OverwriteChoice.CANCEL;
    }
}
