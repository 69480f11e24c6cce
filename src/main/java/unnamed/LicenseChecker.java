/*
 * Looks up licenses and turns what they carry into application state. The fetch methods start a
 * SwingWorker and wait on it with a timeout that grows on each retry. The dialog methods start a
 * worker, show a ProgressDialog and then block until the worker ends. The static methods read
 * signed custom features first and unsigned ones as a fallback, then set Feature2 switches, the
 * edition or the FeatureSettings message. Log text comes from the strings table, which the static
 * initializer fills before any of this runs.
 */
package unnamed;

import com.license4j.License;
import com.license4j.LicenseValidator;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingWorker;

/**
 * Fetches licenses in Swing workers and applies the custom features they carry.
 */
public class LicenseChecker {

    //attempts after which a timed out fetch stops being retried
    private static final int RETRY_THRESHOLD = 5;
    //we time out checking for a license very quickly (the timeout grows with each attempt)
    private static final int DEFAULT_TIMEOUT_SECONDS = 3;
    
    /**
     * Used when a constructor is given a null Product.
     */
    Product application = Product.MYSURVEYAPPLICATION;

    /**
     * Starts as UNDEFINED and changes only through setStatus.
     */
    private LicenseEdition status = LicenseEdition.UNDEFINED;
    
    static final Date expiryDate;
    
    public static int flags;
    
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;

    //default type for the Licence Checker
    int type = 0;

    String productName;
    
    private int mode = 0;
    
    String licenseKey;
    String owner;
    int level = 0;
    String pendingKey = null;
    String pendingValue = null;
    String pendingMessage = null;
    String message = null;
    
    public static final String featureKey;
	
    /**
     * String table, decoded at class initialization.
     */
    private static final String[] strings;
	
    // Decodes the string table from two encoded blocks of length-prefixed chunks.
    static {
        // Each chunk is XORed char by char with key ^ mask, where the mask repeats every seven
        // chars by index % 7, and the result is interned into the next free slot. After a chunk,
        // the char that follows it gives the next chunk's length. When the first block runs out,
        // the loop switches once to the second block with its own first length and key, and it
        // stops after that block ends.
        String[] decoded = new String[15];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = 5;
        int position = -1;
        int key = 57;
        boolean secondBlock = false;
        while (!encoded.isEmpty()) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // The array has 15 slots, so both blocks together must yield at most 15 chunks.
            decoded[count++] = new String(chars).intern();
            // The counter now points at the length char in front of the next chunk, and the next
            // pass's position++ steps over it.
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = '\'';
            position = -1;
            key = 55;
            secondBlock = true;
        }
        strings = decoded;
        // The unsigned edition feature that detectStatus reads uses this same entry.
        featureKey = strings[8];
        expiryDate = null;
        flags = 0;
    }

    public LicenseChecker(String productName, int type) {
        // Uses mode 0 and no Product, so the default application applies.
        this(productName, type, 0, null);
    }
    
    public LicenseChecker(String productName, int type, int mode, Product application) {
        // The delegated constructor sets type to 1, and the next lines then overwrite it with the
        // caller's type. The mode argument is not stored.
        this(null, null);
        this.productName = productName;
        this.type = type;
        this.application = application != null ? application : Product.MYSURVEYAPPLICATION;
    }
    
    public LicenseChecker(String licenseKey, Product application) {
        this.application = application != null ? application : Product.MYSURVEYAPPLICATION;
        this.licenseKey = licenseKey;
        // A checker built from a key starts as type 1.
        this.type = 1;
    }
  
    public LicenseChecker() {
        this(null, null);
    }
    
    public License fetchLicense() {
        return fetchLicense(false);
    }

    /** Validates the licence text (the key, or the licence content given as the product name) here and now. */
    public License decodeLicense() {
        String text = licenseKey != null ? licenseKey : productName;
        return text == null ? null : LicenseValidator.validate(text.trim());
    }
    
    public License fetchLicense(boolean verbose) {
        // Waits at most DEFAULT_TIMEOUT_SECONDS on the first attempt.
        return fetchLicenseWithTimeout(verbose, DEFAULT_TIMEOUT_SECONDS);
    }
    
    public License fetchLicense(int timeoutDuration) {
        return fetchLicenseWithTimeout(false, timeoutDuration);
    }
    
    public License fetchLicenseWithTimeout(boolean verbose, int timeoutDuration) {
        SwingWorker<License, Integer> worker;
        // Each call starts a new worker. Retries after a timeout wait on this same worker and do
        // not start another.
        worker = new FetchWorker(this, verbose);
        worker.execute(); 
        License mol = awaitLicense(worker, timeoutDuration);
        return mol;
    }
    
    private License awaitLicense(SwingWorker<License, Integer> worker, int timeoutDuration) {
        return awaitLicenseWithRetry(worker, timeoutDuration, 1);
    }
    
    /**
     * Returns whatever the worker yields, or null after an interrupt, a worker failure or a
     * timeout that gives up. A timeout recurses with attemptNumber + 1. Each wait after the first
     * lasts timeoutDuration × attempt seconds, so with 3 seconds the attempts wait 3, 6, 9, 12…
     * seconds.
     */
    private License awaitLicenseWithRetry(SwingWorker<License, Integer> worker, int timeoutDuration, int attemptNumber) {
        String mol = LicenseManager3.getProductName();
        if (worker == null) {
            Log.logger.error(strings[6]);
            return null;
        }
        License mygeeseLicence = null;
        try {
            int timeout = timeoutDuration;
            int attempt = attemptNumber;
            TimeUnit unit = TimeUnit.SECONDS;
            // The first attempt waits the plain timeoutDuration and logs nothing.
            if (attemptNumber > 1) {
                timeout = (timeoutDuration * attempt);
                Log.logger.info(strings[4], attempt, timeout, unit);
            }
            mygeeseLicence = worker.get(timeout, unit);
        } catch (InterruptedException ex) {
            Log.logger.error(strings[11]);
            Log.logger.error(ex);
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            Log.logger.error(strings[7]);
            Log.logger.error(ex);
        } catch (TimeoutException ex) {
            // Past the fifth attempt the error is logged. The wait then ends with null only when
            // LicenseManager3 reports a product name. Otherwise execution falls through to another
            // retry.
            if (attemptNumber > RETRY_THRESHOLD) {
                Log.logger.error(strings[12]);
                Log.logger.error(ex);
                if (mol != null) {
                    return mygeeseLicence;
                }
            }
            Log.logger.warn(strings[5]);
            attemptNumber++;
            mygeeseLicence = awaitLicenseWithRetry(worker, timeoutDuration, attemptNumber);
        }
        return mygeeseLicence;
    }
    
    public License showLicenseDialog() {
        License myBiffaBacon = null;
        // The dialog is built first because the worker receives it.
        ProgressDialog progress = new ProgressDialog(null, true);
        SwingWorker<License, Void> worker;
        worker = new DialogFetchWorker(this, progress);
        // The worker starts before the dialog is shown, so its work runs while setVisible is being
        // called.
        worker.execute();
        progress.setVisible(true);
        try {
            // Waits with no timeout, unlike the fetch methods.
            myBiffaBacon = worker.get();
        } catch (InterruptedException ex) {
            Log.logger.error(ex);
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            Log.logger.error(ex);
        }
        return myBiffaBacon;
    }
	
    public License showRetryLicenseDialog() {
        License myReincarnation = null;
        ProgressDialog progress = new ProgressDialog(null, true);
        SwingWorker<License, Void> worker;
        // Same flow as showLicenseDialog, but with the retry worker.
        worker = new DialogRetryWorker(this, progress);
        worker.execute();
        progress.setVisible(true);
        try {
            myReincarnation = worker.get();
        } catch (InterruptedException ex) {
            Log.logger.error(ex);
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            Log.logger.error(ex);
        }
        return myReincarnation;
    }
    
    public License showKeyLicenseDialog(String licenseKey) {
        License license = null;
        ProgressDialog progress = new ProgressDialog(null, true);
        SwingWorker<License, Void> worker;
        // The key goes to the worker directly. This checker's licenseKey field is left unchanged
        // here.
        worker = new DialogKeyWorker(this, progress, licenseKey);
        worker.execute();
        progress.setVisible(true);
        try {
            license = worker.get();
        } catch (InterruptedException ex) {
            Log.logger.error(ex);
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            Log.logger.error(ex);
        }
        return license;
    }        
	
    public LicenseEdition getStatus() {
        return status;
    }
    
    public void setStatus(LicenseEdition status) {
        this.status = status;
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
	
    public String getProductName() {
        return productName;
    }
    
    public void setProductName(String productName) {
        this.productName = productName;
        // Clearing the key makes decodeLicense use the new product name as the license text.
        setMode(0);
        setLicenseKey(null);
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }
	
    public String getOwner() {
        return owner;
    }
    
    public void setOwner(String owner) {
        this.owner = owner;
    }
    
    public int getLevel() {
        return level;
    }
    
    public void setLevel(int level) {
        this.level = level;
    }
	
    public String getMessage() {
        return message;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
	
    public int getMode() {
        return mode;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
	
    /**
     * Returns null when the license or its text is missing. Otherwise it returns the edition named
     * by the signed feature strings[3], or by the unsigned feature strings[8] when the signed one
     * is absent. If neither names a known edition, it returns UNDEFINED and logs that.
     */
    public static LicenseEdition detectStatus(License license) {
        LicenseEdition edition = null;
        String editionFeature = null;
        if (license != null && license.getLicenseText() != null) {
            editionFeature = license.getLicenseText().getCustomSignedFeature(strings[3]);
            editionFeature = editionFeature == null ? license.getLicenseText().getCustomUnsignedFeature(strings[8]) : editionFeature;
            if (editionFeature != null) {
            	edition = LicenseEdition.fromFeature(editionFeature, true);
            }
            if (edition == null) {
            	edition = LicenseEdition.UNDEFINED;
                Log.logger.info(strings[9], edition.getName());
            }
        }
        return edition;		
    }
    
    /**
     * Enables Platine detection when one of the numbered signed features names it.
     * @param license
     */
    public static void applyDetectionFeatures(License license) {
        String previousKey = LicenseManager3.getProductName();
        if (license == null) return;
        // Reads numbered signed features built from the prefix strings[1] and suffixes 1, 2, 3…
        // until a number has no value. For example, with entries 1 and 2 present it reads 1, 2 and
        // 3 and stops at 3.
        int i = 0;
        String inch = null;
        do {
            i++;
            if (license.getLicenseText() != null || previousKey == null) {
                inch = license.getLicenseText().getCustomSignedFeature(strings[1] + i);
                // Only a value equal to PLATINE_DETECTION's name does anything. Any other value
                // still keeps the loop going.
                if (inch != null && inch.equals(Feature2.PLATINE_DETECTION.getFeatureName())) {
                    Feature2.PLATINE_DETECTION.setEnabled(true);
                    Log.logger.info(strings[14], Feature2.PLATINE_DETECTION);
                }
            }
        } while (inch != null);
    }
	
    /**
     * Applies every known feature found in the license.
     * @param license
     * @param verbose
     */
    public static void applyFeatures(License license, boolean verbose) {
        LicenseManager3.getProductName();
        if (license == null) return;
        // Detection features are applied before the per-feature pass over every Feature2 value.
        applyDetectionFeatures(license);
        for (Feature2 o : Feature2.values()) {
            applyFeature(license, o, verbose);
            // Feature2 state set by an earlier call stays as it was, so this debug line may also
            // list features that this license did not set.
            if (verbose && o.isEnabled()) {
                Log.logger.debug(strings[10], o.getFeatureName());
            }
        }
	}
	
	public static void applyFeature(License license, Feature2 object, boolean verbose){
        String hasKey = LicenseManager3.getProductName();
        if (license.getLicenseText() == null) return; 
        // Spaces are removed from the display name to form the key, so a name "A B" is looked up
        // as "AB".
        String inch = object.getFeatureName().replace(" ", ""); 
        String string = license.getLicenseText().getCustomSignedFeature(inch);
        string = string == null ? license.getLicenseText().getCustomUnsignedFeature(inch) : string;
        // With no value, the feature's current enabled state is left as it is.
        if (string == null) return;
        // The value strings[0] disables the feature. When LicenseManager3 reports no product name,
        // execution continues and the feature is enabled below.
        if (string.equals(strings[0])) {
            object.setEnabled(false);
            if (hasKey != null) return;
        }
        object.setEnabled(true);
        if (verbose) {
            Log.logger.info(strings[13], object.getFeatureName());
        }
        if (object == Feature2.TieToDomain) {
        	// For TieToDomain, the lowercased feature value is stored as the FeatureSettings
        	// message.
        	FeatureSettings.setMessage(string.toLowerCase());
        }
	}
	
	/**
	 * Strips spaces from the feature name the same way applyFeature does and prefers the signed
	 * value to the unsigned one. It returns null when the license has no text or neither value
	 * exists. The license itself must not be null.
	 */
	public static String readFeature(License license, String feature) {
        String weasel = null;
        if (license.getLicenseText() != null) {
            String trim = feature.replace(" ", "");
            weasel = license.getLicenseText().getCustomSignedFeature(trim);
            weasel = weasel == null ? license.getLicenseText().getCustomUnsignedFeature(trim) : weasel;
            Log.logger.debug(strings[2], feature);
            if (weasel != null) {
				return weasel;
			}
        }
        return null;
	}
	
}
