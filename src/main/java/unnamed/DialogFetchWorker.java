package unnamed;

import com.license4j.License;

import javax.swing.SwingWorker;

/**
 * Validates the licence of a {@link LicenseChecker} in the background while a progress dialog is shown,
 * and closes the dialog when done.
 */
public class DialogFetchWorker extends SwingWorker<License, Void> {
    protected final LicenseChecker checker;
    private final ProgressDialog progress;

    public DialogFetchWorker(LicenseChecker checker, ProgressDialog progress) {
        this.checker = checker;
        this.progress = progress;
    }

    @Override
    protected License doInBackground() {
        // Runs off the event thread; the status is set only for a decoded licence, so a null
        // result leaves it unchanged.
        License license = checker.decodeLicense();
        if (license != null) {
            checker.setStatus(LicenseChecker.detectStatus(license));
        }
        return license;
    }

    @Override
    protected void done() {
        // done runs on the event thread whether validation returned or threw, so the progress
        // dialog always closes.
        progress.setVisible(false);
        progress.dispose();
    }
}
