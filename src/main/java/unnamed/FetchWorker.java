package unnamed;

import com.license4j.License;

import javax.swing.SwingWorker;

/**
 * Validates the licence of a {@link LicenseChecker} in the background and, when {@code verbose}, logs the outcome.
 */
public class FetchWorker extends SwingWorker<License, Integer> {
    private final LicenseChecker checker;
    private final boolean verbose;

    public FetchWorker(LicenseChecker checker, boolean verbose) {
        this.checker = checker;
        this.verbose = verbose;
    }

    @Override
    protected License doInBackground() {
        // A null licence logs nothing, leaves the status unchanged and is returned as null.
        License license = checker.decodeLicense();
        if (verbose && license != null) {
            Log.logger.info("licence " + license.getValidationStatus() + ", " + license.getActivationStatus());
        }
        if (license != null) {
            // This runs on the worker thread, not on the Swing event thread.
            checker.setStatus(LicenseChecker.detectStatus(license));
        }
        return license;
    }
}
