package unnamed;

import com.license4j.License;

/**
 * Like {@link DialogFetchWorker}, for a licence key the user typed: the key is given to the checker first.
 */
public class DialogKeyWorker extends DialogFetchWorker {
    private final String licenseKey;

    public DialogKeyWorker(LicenseChecker checker, ProgressDialog progress, String licenseKey) {
        super(checker, progress);
        this.licenseKey = licenseKey;
    }

    @Override
    protected License doInBackground() {
        // The key is set on the background thread before decoding, so the new key is the one
        // validated.
        checker.setLicenseKey(licenseKey);
        return super.doInBackground();
    }
}
