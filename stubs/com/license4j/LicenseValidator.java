// Stand-in for the license4j licence library (com.license4j), which no registry serves.
// Only the members the project calls. It checks no signature and calls no licence server: every key is
// refused (LICENSE_INVALID), every activation or deactivation fails as if the server could not be reached.
package com.license4j;

/** Validates licence keys and activates them on the licence server. */
public final class LicenseValidator {
    private LicenseValidator() {
    }

    /** Validates a licence key or licence file text: always refused. */
    public static License validate(String licenseString) {
        return new License(licenseString, ValidationStatus.LICENSE_INVALID, ActivationStatus.ACTIVATION_REQUIRED, null);
    }

    /** Online activation: no licence server answers, so the licence stays unactivated. */
    public static License autoActivate(License license) {
        return new License(license == null ? null : license.getLicenseString(), ValidationStatus.LICENSE_INVALID,
                ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR, null);
    }

    /** Online deactivation: no licence server answers. */
    public static License autoDeactivate(License license) {
        return autoActivate(license);
    }
}
