package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosted licences (Cryptlex), served by the vendor's licence server (HOSTED) or by one in the customer's network
 * (ON_PREMISE). No licence server can be reached from here: this client refuses every activation, so a hosted
 * licence is never valid nor activated. It keeps the key it was given and the licence files the user imports,
 * and builds the requests for an offline activation. The server address is the setting
 * {@code -Dcryptlex.server} (this machine by default).
 */
public enum CryptlexHandler {
    HOSTED,
    ON_PREMISE;

    private static final String STATUS_NOT_ACTIVATED = "not activated";
    private static final String STATUS_NO_SERVER = "licence server not reachable";

    /**
     * Empty rather than null, so hasLicense and the request texts never meet a null key.
     */
    private String licenseKey = "";
    private String licenseData = "";
    private boolean initialized;
    private final Map<String, LicenseMeter> meters = new HashMap<>();

    /** Takes the key of the licence; when {@code load} the key is checked with the server at once. */
    public void initialize(String key, boolean load) {
        // A null key counts as no key. Surrounding blanks are dropped.
        licenseKey = key == null ? "" : key.trim();
        initialized = true;
        if (load) {
            // The check runs silently and always refuses, so loading never makes the licence
            // valid.
            verify(true);
        }
    }

    /** Whether a key or a licence file is known. */
    public boolean hasLicense() {
        // Before initialize, or after reset, no licence is reported even if a licence file was
        // imported.
        return initialized && (!licenseKey.isEmpty() || !licenseData.isEmpty());
    }

    /** Online activation with the given key: the licence server refuses it. */
    public boolean activate(String license) {
        // A blank argument keeps the earlier key. Either way the activation returns false.
        if (license != null && !license.isBlank()) {
            licenseKey = license.trim();
        }
        Log.logger.warn("hosted licence: " + STATUS_NO_SERVER + ", activation refused");
        return false;
    }

    /** Releases this machine's activation: nothing is activated, so nothing is left to release. */
    public void deactivate() {
        // Without meters every counted feature reads as absent, and getFeatureValue returns -1.
        meters.clear();
    }

    /** Checks the licence with the server: refused; logged unless {@code silent}. */
    public boolean verify(boolean silent) {
        if (!silent) {
            Log.logger.warn("hosted licence: " + STATUS_NO_SERVER);
        }
        return false;
    }

    public void refresh() {
        verify(true);
    }

    /** Forgets the key and the licence data of this run. */
    public void reset() {
        licenseKey = "";
        licenseData = "";
        meters.clear();
        initialized = false;
    }

    /** Imports a licence file for an offline activation; it is kept, but only the server can accept it. */
    public void importLicense(Path file) {
        try {
            // If the file cannot be read, the licence data imported earlier is kept.
            licenseData = Files.readString(file).trim();
        } catch (IOException e) {
            Log.logger.error("cannot read the licence file " + file + ": " + e.getMessage());
        }
    }

    public boolean isValid() {
        return false;
    }

    public boolean isActivated() {
        return false;
    }

    /** Whether the licence server answers. */
    public boolean isOnline() {
        return false;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getLicenseData() {
        return licenseData;
    }

    public String getActivationStatus() {
        return STATUS_NOT_ACTIVATED;
    }

    public String getValidationStatus() {
        return STATUS_NO_SERVER;
    }

    /** A refused licence grants no edition. */
    public LicenseEdition getEdition() {
        return LicenseEdition.UNDEFINED;
    }

    public Date getExpiryDate() {
        return null;
    }

    public String getLicenseHolder() {
        return "";
    }

    public String getLicenseId() {
        return "";
    }

    public String getUserInfo(UserInfoField field) {
        return "";
    }

    public String getValue(String key, CryptlexParams type) {
        return "";
    }

    /** The request text an offline activation sends to the vendor: the key and this machine. */
    public String getActivationRequest() {
        // Built as activate:key:hardware id. An empty key still gives a request, of the form
        // "activate::" followed by the id.
        return "activate:" + licenseKey + ":" + com.license4j.HardwareID.getHardwareIDFromHostName();
    }

    public String getDeactivationRequest() {
        return "deactivate:" + licenseKey + ":" + com.license4j.HardwareID.getHardwareIDFromHostName();
    }

    /** A counted feature uses the licence's meters, which only an activated licence has. */
    public boolean enableFeature(String key, int count) {
        LicenseMeter meter = meters.get(key);
        // The meters map is only ever read or cleared here, so every feature key is refused.
        return meter != null && meter.take(count);
    }

    public boolean hasFeature(String key, int count) {
        LicenseMeter meter = meters.get(key);
        return meter != null && meter.getRemaining() >= count;
    }

    /** Uses left of a counted feature; -1 when the licence has no such feature. */
    public int getFeatureValue(String featureName) {
        LicenseMeter meter = meters.get(featureName);
        return meter == null ? -1 : meter.getRemaining();
    }

    public LicenseMeter getFeature(String featureName) {
        return meters.get(featureName);
    }

    /** The web page of the licence server for activating ({@code true}) or deactivating. */
    public URL getUrl(boolean activation) throws MalformedURLException {
        String server = System.getProperty("cryptlex.server", "http://localhost:8080");
        return new URL(server + (activation ? "/activate" : "/deactivate"));
    }
}
