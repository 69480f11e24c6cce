package unnamed;

import com.license4j.License;
import com.license4j.ValidationStatus;

/**
 * Like {@link DialogFetchWorker}, but tries the validation again, up to three times, while it is not valid.
 */
public class DialogRetryWorker extends DialogFetchWorker {
    private static final int ATTEMPTS = 3;

    public DialogRetryWorker(LicenseChecker checker, ProgressDialog progress) {
        super(checker, progress);
    }

    @Override
    protected License doInBackground() {
        License license = null;
        for (int attempt = 1; attempt <= ATTEMPTS; attempt++) {
            license = super.doInBackground();
            // Stops on a null licence as well as on a valid one; after three invalid results, the
            // last one is returned.
            if (license == null || license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                break;
            }
            Log.logger.info("licence not valid, attempt " + attempt + " of " + ATTEMPTS);
        }
        return license;
    }
}
