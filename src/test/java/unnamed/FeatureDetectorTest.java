/*
 * Feeds FeatureDetector a 64 × 64 image holding a bright square on a black ground and runs detect.
 * It checks that features fall within 3 pixels of each of the four corners and none lie in the
 * square's middle. It also checks that renderFeatures draws a feature at 255 over an image dimmed
 * to three quarters.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FeatureDetectorTest {

	@Test
	void findsTheCornersOfABrightSquareAndMarksThem() {
		int width = 64, height = 64;
		int[] pixels = new int[width * height];
		// Pixels 20 to 43 inclusive are set to 200, so the square's corners are at 20 and 43 on
		// each axis.
		for (int y = 20; y < 44; y++) {
			for (int x = 20; x < 44; x++) {
				pixels[x + y * width] = 200;
			}
		}
		FeatureDetector detector = new FeatureDetector(pixels, width, height);
		detector.detect(1.2, 0.06, 8);

		assertFalse(detector.features.isEmpty());
		int[][] corners = { { 20, 20 }, { 43, 20 }, { 20, 43 }, { 43, 43 } };
		for (int[] corner : corners) {
			assertTrue(detector.features.stream()
					.anyMatch(f -> Math.abs(f.x - corner[0]) <= 3 && Math.abs(f.y - corner[1]) <= 3),
					"corner " + corner[0] + "," + corner[1]);
		}
		for (FeatureDetector.Feature feature : detector.features) {
			assertFalse(feature.x > 26 && feature.x < 37 && feature.y > 26 && feature.y < 37, "no corner inside");
		}

		int[] out = detector.renderFeatures();
		FeatureDetector.Feature first = detector.features.get(0);
		assertEquals(255, out[first.x + first.y * width]);
		// Pixel (32, 32) lies inside the square away from any feature, so it shows the dimmed
		// value 0.75 × 200 = 150.
		assertEquals((int) (0.75 * 200), out[32 + 32 * width]);
	}
}
