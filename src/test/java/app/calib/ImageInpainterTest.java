/*
 * Builds a 40x40 image of one flat coded depth with a 10x10 hole of black pixels. It then calls
 * the private static computeValidMask through reflection and checks that the mask is 255 exactly
 * inside the hole and 0 everywhere else.
 */
package app.calib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.core.Mat;

import app.resource.CodedImage;
import app.resource.ColorFormat;
import app.resource.PointFormat;
import unnamed.ColorCoder;
import unnamed.ImageWriter;

/** The mask of depth pixels that ImageInpainter's tiled pass fills in. */
class ImageInpainterTest {

	@BeforeAll
	static void loadOpenCv() {
		// Runs once before any test, so the library is ready before any Mat is created.
		ImageWriter.init();
	}

	@Test
	void onAFlatDepthOnlyTheMissingPixelsAreMarked() throws Exception {
		final BufferedImage depthImage = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		final int code = ColorCoder.renderWithSize(5.0, 0.5, 0.5, 40, 40, ColorFormat.FORMAT_V1, PointFormat.STANDARD);
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 40; x++) {
				// Pixels with x and y both in 15..24 get 0, so the hole covers 100 pixels; every
				// other pixel gets the code for depth 5.0.
				depthImage.setRGB(x, y, x >= 15 && x < 25 && y >= 15 && y < 25 ? 0 : code);
			}
		}
		// The method is not public, so it is looked up by name and made accessible; invoke gets
		// null as its receiver because the method is static.
		final Method computeValidMask = ImageInpainter.class.getDeclaredMethod("computeValidMask", CodedImage.class);
		computeValidMask.setAccessible(true);
		final Mat mask = (Mat) computeValidMask.invoke(null, CodedImage.fromImage(depthImage, ColorFormat.FORMAT_V1));

		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 40; x++) {
				final boolean missing = x >= 15 && x < 25 && y >= 15 && y < 25;
				assertEquals(missing ? 255 : 0, (int) mask.get(y, x)[0], "pixel " + x + ", " + y);
			}
		}
	}
}
