package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Stops a recording of the record dialog when the dialog is hidden, and makes it ready for the next one.
 */
class DialogResizeListener extends ComponentAdapter {
    private final RecordDialog dialog;

    DialogResizeListener(RecordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // Runs on each hiding, so a recording does not continue while the dialog is hidden.
        dialog.reset();
    }
}
