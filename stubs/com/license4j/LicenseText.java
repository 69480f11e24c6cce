// Stand-in for the license4j licence library (com.license4j), which no registry serves.
// Only the members the project calls. A refused licence carries no text, so the stand-in never builds one
// from a key; the class exists for the project's signatures.
package com.license4j;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

/** The signed content of a valid licence: owner, dates and custom features. */
public class LicenseText {
    private final long licenseID;
    private final Date licenseExpireDate;
    private final Long licenseGenerationDateTime;
    private final String userFullName;
    private final String userEMail;
    private final String userCompany;
    private final Map<String, String> signedFeatures;
    private final Map<String, String> unsignedFeatures;

    LicenseText(long licenseID, Date licenseExpireDate, Long licenseGenerationDateTime, String userFullName,
                String userEMail, String userCompany, Map<String, String> signedFeatures,
                Map<String, String> unsignedFeatures) {
        this.licenseID = licenseID;
        this.licenseExpireDate = licenseExpireDate;
        this.licenseGenerationDateTime = licenseGenerationDateTime;
        this.userFullName = userFullName;
        this.userEMail = userEMail;
        this.userCompany = userCompany;
        this.signedFeatures = signedFeatures == null ? Collections.emptyMap() : signedFeatures;
        this.unsignedFeatures = unsignedFeatures == null ? Collections.emptyMap() : unsignedFeatures;
    }

    public long getLicenseID() { return licenseID; }
    public Date getLicenseExpireDate() { return licenseExpireDate; }
    public Long getLicenseGenerationDateTime() { return licenseGenerationDateTime; }
    public String getUserFullName() { return userFullName; }
    public String getUserEMail() { return userEMail; }
    public String getUserCompany() { return userCompany; }
    public String getCustomSignedFeature(String name) { return signedFeatures.get(name); }
    public String getCustomUnsignedFeature(String name) { return unsignedFeatures.get(name); }
}
