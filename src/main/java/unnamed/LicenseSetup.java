package unnamed;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

/**
 * First set-up of a hosted (Cryptlex) licence at the start: shows the licence dialog, where the user activates
 * online or offline, or loads a licence file. Without a screen nothing can be set up.
 */
public final class LicenseSetup {
    private LicenseSetup() {
    }

    /** Shows the licence dialog and waits until it is closed; false when no dialog can be shown. */
    public static boolean runSetup(Window owner, AppContext context) {
        // False tells the caller the dialog never opened.
        if (GraphicsEnvironment.isHeadless()) {
            Log.logger.warn("no screen: the licence cannot be set up here");
            return false;
        }
        LicenseDialog dialog = new LicenseDialog(owner, context);
        dialog.setModal(true);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        // True only means the dialog was shown and closed, not that a licence was activated.
        return true;
    }
}
