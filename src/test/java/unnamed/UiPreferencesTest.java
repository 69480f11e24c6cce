/*
 * Applies UiPreferences to the static render state in RenderSettings and PreviewStore, then reads
 * it back with fromHardware. It lowers the static caps maxLevel and fallbackLevel and applies
 * again. It then locks the preferences and checks that a further apply changes nothing. The test
 * instance captures all of this static state when it is created, and restore puts it back after
 * each test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** UI graphics preferences applied to the render state: capped by the machine's limits, held while locked. */
class UiPreferencesTest {

	/**
	 * Field initializers run when the instance is created, before the test, so they hold the
	 * values that restore puts back.
	 */
	private final QualityLevel quality = RenderSettings.getQuality();
	private final boolean[] shadows = { RenderSettings.lowEffects, RenderSettings.lowShadows, RenderSettings.mediumEffects,
			RenderSettings.mediumShadows };
	private final int cacheMin = PreviewStore.getCacheSize(false), cacheMax = PreviewStore.getCacheSize(true);

	@AfterEach
	void restore() {
		// Unlocks and resets both caps so the next test starts unlocked with the HIGH and MEDIUM
		// caps.
		UiPreferences.unlock();
		UiPreferences.maxLevel = QualityLevel.HIGH;
		UiPreferences.fallbackLevel = ScaleLevel.MEDIUM;
		// The quality read at the start may be null; it is put back only when it is not.
		if (quality != null)
			RenderSettings.setQuality(quality);
		PreviewStore.setCacheSize(false, cacheMin);
		PreviewStore.setCacheSize(true, cacheMax);
		RenderSettings.lowEffects = shadows[0];
		RenderSettings.lowShadows = shadows[1];
		RenderSettings.mediumEffects = shadows[2];
		RenderSettings.mediumShadows = shadows[3];
	}

	@Test
	void appliedPreferencesAreCappedAndReadBackFromTheRenderState() {
		UiPreferences preferences = new UiPreferences(QualityLevel.HIGH, ScaleLevel.MEDIUM, false, 64, 512);
		preferences.apply(false);
		assertEquals(QualityLevel.HIGH, RenderSettings.getQuality());
		assertTrue(RenderSettings.mediumShadows && RenderSettings.lowShadows);
		UiPreferences read = UiPreferences.fromHardware();
		assertEquals(ScaleLevel.MEDIUM, read.getShadowLevel());
		assertEquals(512, read.cacheSizeMax);

		// With the caps lowered, the same HIGH and MEDIUM preferences come out as MEDIUM quality
		// with LOW shadows: low shadows on, medium shadows off.
		UiPreferences.maxLevel = QualityLevel.MEDIUM;
		UiPreferences.fallbackLevel = ScaleLevel.LOW;
		preferences.apply(false);
		assertEquals(QualityLevel.MEDIUM, RenderSettings.getQuality());
		assertTrue(RenderSettings.lowShadows && !RenderSettings.mediumShadows);

		UiPreferences.lock();
		// While locked, this apply with quality NONE and caches 1 and 2 leaves the quality at
		// MEDIUM and the max cache at 512.
		new UiPreferences(QualityLevel.NONE, ScaleLevel.VERY_LOW, false, 1, 2).apply(false);
		assertEquals(QualityLevel.MEDIUM, RenderSettings.getQuality());
		assertEquals(512, PreviewStore.getCacheSize(true));
	}
}
