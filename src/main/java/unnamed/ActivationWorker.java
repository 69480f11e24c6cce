package unnamed;

import javax.swing.SwingWorker;

/**
 * Activates the licence of the licence dialog online, in the background, then shows the outcome in the dialog.
 */
public class ActivationWorker extends SwingWorker<Boolean, Void> {
    private final LicenseDialog dialog;

    public ActivationWorker(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected Boolean doInBackground() {
        // The online check runs off the event thread so the dialog stays responsive.
        dialog.licenseManager.verifyLicense(false);
        return dialog.licenseManager.isActivated();
    }

    @Override
    protected void done() {
        // Runs on the event thread after the check. The flag is set whatever the outcome.
        LicenseDialog.licenseChanged = true;
        dialog.messageLabel.setText(dialog.licenseManager.getStatusText());
        dialog.refresh();
    }
}
