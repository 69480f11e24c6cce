// Stand-in for the license4j licence library (com.license4j), which no registry serves.
// Only the members the project calls. Licences come only from LicenseValidator, which refuses every key:
// a License here is always invalid and never activated.
package com.license4j;

import java.util.Date;

/** A licence as the validator returns it. */
public class License {
    private final String licenseString;
    private final ValidationStatus validationStatus;
    private final ActivationStatus activationStatus;
    private final LicenseText licenseText;

    License(String licenseString, ValidationStatus validationStatus, ActivationStatus activationStatus,
            LicenseText licenseText) {
        this.licenseString = licenseString;
        this.validationStatus = validationStatus;
        this.activationStatus = activationStatus;
        this.licenseText = licenseText;
    }

    public String getLicenseString() { return licenseString; }
    public ValidationStatus getValidationStatus() { return validationStatus; }
    public ActivationStatus getActivationStatus() { return activationStatus; }
    public LicenseText getLicenseText() { return licenseText; }

    public LicenseKey getLicenseKey() {
        return licenseString == null ? null : new LicenseKey(licenseString);
    }

    public boolean isActivationCompleted() {
        return activationStatus == ActivationStatus.ACTIVATION_COMPLETED;
    }

    public boolean isActivationRequired() {
        return activationStatus != ActivationStatus.ACTIVATION_COMPLETED
                && activationStatus != ActivationStatus.ACTIVATION_NOT_REQUIRED;
    }

    /** Days left to activate; a licence that was never activated has none left. */
    public int getLicenseActivationDaysRemaining(Date now) {
        // The date argument is ignored and 0 is fixed here, where license4j counts the days left
        // from the given date.
        return 0;
    }

    /** The request text for an offline activation: the key itself, for the vendor to sign. */
    public String getManualActivationRequestString() {
        return licenseString == null ? "" : "ACTIVATE " + licenseString;
    }

    public String getManualDeactivationRequestString() {
        return licenseString == null ? "" : "DEACTIVATE " + licenseString;
    }
}
