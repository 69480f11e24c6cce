/*
 * Exercises the static rules of ProductType and LicenseEdition, then the hosted CryptlexHandler
 * when its licence server is not used. HOSTED is one shared instance, so the last test ends by
 * resetting it to leave it empty for later tests.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Rules the licence job rests on: which licensing system a key belongs to, which edition a licence names. */
class LicenceRulesTest {

    @Test
    void keysAreRoutedToTheirLicensingSystem() {
        // A dash-grouped key is routed to CRYPTLEX and a BEGIN/END LICENSE block to LICENSE4J.
        // Blank or null text gives UNDEFINED rather than an exception.
        assertEquals(ProductType.CRYPTLEX, ProductType.fromLicense("ab12cd-34ef56-7890ab-cdef12"));
        assertEquals(ProductType.LICENSE4J, ProductType.fromLicense("-----BEGIN LICENSE-----\nxyz\n-----END LICENSE-----"));
        assertEquals(ProductType.UNDEFINED, ProductType.fromLicense("   "));
        assertEquals(ProductType.UNDEFINED, ProductType.fromLicense(null));
    }

    @Test
    void editionsAreReadByCodeOrNameAndOnlyLicensedOnesAreValid() {
        // parse accepts the short code "exp" as well as an edition name inside longer text such as
        // "edition: Manager".
        assertEquals(LicenseEdition.EXPERT, LicenseEdition.parse("exp"));
        assertEquals(LicenseEdition.MANAGER, LicenseEdition.parse("edition: Manager"));
        assertEquals(LicenseEdition.UNDEFINED, LicenseEdition.parse("unknown words"));
        // The second argument decides what an unmatched feature yields: null when true, UNDEFINED
        // when false.
        assertNull(LicenseEdition.fromFeature("nothing", true));
        assertEquals(LicenseEdition.UNDEFINED, LicenseEdition.fromFeature("nothing", false));

        // isValid accepts STANDARD and rejects EVAL, while isDefined is false for UNDEFINED.
        assertTrue(LicenseEdition.isValid(LicenseEdition.STANDARD));
        assertFalse(LicenseEdition.isValid(LicenseEdition.EVAL));
        assertFalse(LicenseEdition.isDefined(LicenseEdition.UNDEFINED));
    }

    @Test
    void hostedLicencesAreNeverActivatedWithoutTheLicenceServer() {
        // After initialize the key is held, so hasLicense is true, yet activating with the same
        // key fails and no edition is granted.
        CryptlexHandler.HOSTED.initialize("AB12CD-34EF56-7890AB-CDEF12", false);
        assertTrue(CryptlexHandler.HOSTED.hasLicense());
        assertFalse(CryptlexHandler.HOSTED.activate("AB12CD-34EF56-7890AB-CDEF12"));
        assertFalse(CryptlexHandler.HOSTED.isValid());
        assertFalse(CryptlexHandler.HOSTED.isActivated());
        assertEquals(LicenseEdition.UNDEFINED, CryptlexHandler.HOSTED.getEdition());
        // reset drops the held key, which the following hasLicense check confirms.
        CryptlexHandler.HOSTED.reset();
        assertFalse(CryptlexHandler.HOSTED.hasLicense());
    }
}
