/*
 * Applies each LicenseEdition in turn through FeatureSettings.applyLicenseType and reads six
 * Feature2 switches after each, comparing them with the expected on/off pattern for that edition.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Each licence edition switches on its own set of features, each tier on top of the one below. */
class FeatureSettingsTest {

    /**
     * applyLicenseType sets global switches, so each list is read straight after its own call; the
     * order of the six values matches the comment in the test.
     */
    private static List<Boolean> switchesFor(LicenseEdition edition) {
        FeatureSettings.applyLicenseType(edition);
        return List.of(Feature2.Viewport.isEnabled(), Feature2.ObjectCreation.isEnabled(), Feature2.view3D.isEnabled(),
                Feature2.OCR.isEnabled(), Feature2.DEMOL_EDIT.isEnabled(), Feature2.EXPORT_EDF_DIPDE.isEnabled());
    }

    @Test
    void editionsSwitchOnTheirFeatures() {
        // Viewport, ObjectCreation, view3D, OCR, DEMOL_EDIT, EXPORT_EDF_DIPDE
        assertEquals(List.of(true, false, false, false, false, false), switchesFor(LicenseEdition.UNDEFINED));
        assertEquals(List.of(true, true, false, false, false, false), switchesFor(LicenseEdition.DISCOVERPLUS));
        assertEquals(List.of(true, true, true, false, false, false), switchesFor(LicenseEdition.STANDARD));
        assertEquals(List.of(true, true, true, true, false, false), switchesFor(LicenseEdition.EXPERT));
        assertEquals(List.of(true, true, true, true, true, false), switchesFor(LicenseEdition.MANAGER));
        // EDFSTANDARD stands outside the chain: it turns on Viewport and ObjectCreation as
        // DISCOVERPLUS does, leaves view3D off, and is the only edition here that turns on
        // EXPORT_EDF_DIPDE.
        assertEquals(List.of(true, true, false, false, false, true), switchesFor(LicenseEdition.EDFSTANDARD));
    }
}
