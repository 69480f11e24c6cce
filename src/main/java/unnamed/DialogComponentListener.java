package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Brings the licence dialog up to date (status, fields, height) each time it is shown.
 */
class DialogComponentListener extends ComponentAdapter {
    private final LicenseDialog dialog;

    DialogComponentListener(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // Runs on every showing, not only the first, so a reopened dialog shows the current state.
        dialog.refresh();
    }
}
