package unnamed;

import javax.swing.SwingWorker;

/**
 * Releases the activation of the licence of the licence dialog, in the background, then shows the outcome.
 */
public class DeactivationWorker extends SwingWorker<Boolean, Void> {
    private final LicenseDialog dialog;

    public DeactivationWorker(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected Boolean doInBackground() {
        // This runs off the event thread. done() runs on it afterwards, so only done() touches the
        // dialog's components.
        dialog.licenseManager.deactivate();
        return dialog.licenseManager.isDeactivated();
    }

    @Override
    protected void done() {
        // The flag is set whether or not the deactivation succeeded; the background result is not
        // read here.
        LicenseDialog.licenseChanged = true;
        dialog.messageLabel.setText(dialog.licenseManager.getStatusText());
        dialog.refresh();
    }
}
