package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Selects the initial language in the language dialog each time it is shown.
 */
class DialogComponentListener2 extends ComponentAdapter {
    private final SettingsDialog dialog;

    DialogComponentListener2(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // Runs on every showing, so the dialog starts from the initial language each time.
        dialog.applyInitialLocale();
    }
}
