package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** The licence stays in force: a hosted key the licensing server does not confirm activates nothing and grants no edition. */
class LicenseManager3Test {

    @Test
    void anUnconfirmedKeyIsRefused() {
        LicenseManager3 manager = new LicenseManager3(null, Product.MYSURVEYPROJECT, false);
        assertFalse(manager.hasLicense());

        // A refused key is not kept, so hasLicense stays false.
        assertFalse(manager.activate("ab12cd-34ef56-7890ab-cdef12")); // a hosted key
        assertFalse(manager.isLicenseValid());
        assertFalse(manager.hasLicense());

        assertFalse(manager.hasValidTier());
    }
}
