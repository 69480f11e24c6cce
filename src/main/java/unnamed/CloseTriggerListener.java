/*
 * Handles closing the settings window by calling the owner's onCancel.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseTriggerListener extends WindowAdapter {
    final SettingsDialog owner;

    CloseTriggerListener(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onCancel();
    }
}
