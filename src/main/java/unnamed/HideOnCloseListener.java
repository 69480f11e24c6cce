/*
 * Handles the scan settings window: opening does nothing here, and closing goes through the
 * owner's confirmAndClose.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HideOnCloseListener extends WindowAdapter {
    final ScanSettingsDialog owner;

    HideOnCloseListener(ScanSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowOpened(WindowEvent e) {

    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.confirmAndClose();
    }
}
