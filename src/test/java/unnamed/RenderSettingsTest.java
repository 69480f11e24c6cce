/*
 * Exercises the static keyboard steps of RenderSettings; since these values are static and shared,
 * defaults are restored at the start of the test and after each test, so no other test sees the
 * changed values.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The view settings' keyboard steps: brightness with saturation, contrast with sharpness, exposure; defaults restored. */
class RenderSettingsTest {

	@AfterEach
	void restore() {
		RenderSettings.restoreDefaults();
	}

	@Test
	void brightnessAndExposureStepsAreClampedAndDefaultsRestored() {
		RenderSettings.restoreDefaults();
		// From defaults, (true, true) raises brightness from 0 to 0.01 and saturation from 1 to
		// 1.01 and leaves contrast at 0; (false, false) below lowers contrast and sharpness by
		// 0.01 instead.
		RenderSettings.adjustBrightness(true, true);
		assertEquals(0.01f, RenderSettings.brightnessRaw, 1e-6);
		assertEquals(1.01f, RenderSettings.saturationRaw, 1e-6);
		assertEquals(0f, RenderSettings.contrastRaw);

		RenderSettings.adjustBrightness(false, false);
		assertEquals(-0.01f, RenderSettings.contrastRaw, 1e-6);
		assertEquals(0.99f, RenderSettings.sharpnessRaw, 1e-6);

		// At the upper bound 1 a further step is clamped, so brightness stays at 1.
		RenderSettings.brightnessRaw = 1f;
		RenderSettings.adjustBrightness(true, true);
		assertEquals(1f, RenderSettings.brightnessRaw, 1e-6);

		// The two exposure directions change the value by different amounts: up from 1 gives 1.12,
		// down from 0.5 gives 0.47.
		RenderSettings.adjustExposure(true);
		assertEquals(1.12f, RenderSettings.exposureRaw, 1e-6);
		RenderSettings.exposureRaw = 0.5f;
		RenderSettings.adjustExposure(false);
		assertEquals(0.47f, RenderSettings.exposureRaw, 1e-6);

		// greenValue is checked too, so restoreDefaults covers more than the stepped values.
		RenderSettings.restoreDefaults();
		assertEquals(0f, RenderSettings.brightnessRaw);
		assertEquals(1f, RenderSettings.exposureRaw);
		assertEquals(255, RenderSettings.greenValue);
	}
}
