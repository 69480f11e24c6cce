// Stand-in for the license4j licence library (com.license4j), which no registry serves.
// Only the members the project calls. The stand-in refuses every key: nothing here ever yields LICENSE_VALID.
package com.license4j;

/** Result of validating a licence. */
public enum ValidationStatus {
    LICENSE_VALID,
    LICENSE_INVALID,
    LICENSE_EXPIRED,
    LICENSE_MAINTENANCE_EXPIRED,
    MISMATCH_HARDWARE_ID
}
