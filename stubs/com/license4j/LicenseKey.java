// Stand-in for the license4j licence library (com.license4j), which no registry serves.
// Only the members the project calls.
package com.license4j;

/** The key text a licence was made from. */
public class LicenseKey {
    private final String theKey;

    public LicenseKey(String theKey) {
        this.theKey = theKey;
    }

    public String getTheKey() {
        return theKey;
    }
}
