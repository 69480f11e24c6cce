/*
 * Tests DepthCheck.score, which scores a reference photo against a scan image that carries depth.
 * A random-blob panorama serves as the scan, and every pixel of its depth image holds one
 * ColorCoder code. A 90-degree pinhole view rendered from the panorama's centre must score as a
 * stable pose with a small translation. A blob picture drawn from another seed must not.
 */
package app.calib;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.core.Mat;

import app.resource.CodedImage;
import app.resource.ColorFormat;
import app.resource.PointFormat;
import geom.Point2;
import unnamed.ColorCoder;
import unnamed.EquirectProjection;
import unnamed.ImageWriter;

/** The depth check of ImageInpainter: a scan image with depth scored against a reference photo. */
class DepthCheckTest {

	@BeforeAll
	static void loadOpenCv() {
		ImageWriter.init();
	}

	/**
	 * A fixed seed repeats the same pattern on every run, and a different seed gives an unrelated
	 * picture.
	 */
	private static BufferedImage blobs(final int w, final int h, final long seed) {
		final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		final Random random = new Random(seed);
		for (int i = 0; i < 300; i++) {
			g.setColor(new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
			g.fillOval(random.nextInt(w), random.nextInt(h), 8 + random.nextInt(50), 8 + random.nextInt(50));
		}
		g.dispose();
		return image;
	}

	/** A pinhole view (90 degrees) of the middle of the panorama. */
	private static BufferedImage view(final BufferedImage pano, final int size) {
		final BufferedImage view = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		// A focal of half the size gives a 90-degree view: with size 256, f is 128 and the edge
		// pixel u = 0 maps to an offset of -1 against a forward component of 1.
		final double f = size / 2.0;
		for (int v = 0; v < size; v++) {
			for (int u = 0; u < size; u++) {
				// The ray looks along the first axis, with u giving the second component and v the
				// third, flipped so that up is positive.
				final Point2 p = EquirectProjection.sphereToPlane(1, (u - f) / f, -(v - f) / f, pano.getWidth(), pano.getHeight());
				view.setRGB(u, v, pano.getRGB(Math.min(pano.getWidth() - 1, (int) p.x), Math.min(pano.getHeight() - 1, (int) p.y)));
			}
		}
		return view;
	}

	@Test
	void aViewOfTheScanPassesAndAnotherPictureFails() {
		final BufferedImage pano = blobs(1024, 512, 1);
		final BufferedImage depthImage = new BufferedImage(1024, 512, BufferedImage.TYPE_INT_RGB);
		// One code fills every pixel, so the whole scan carries a single depth value.
		final int code = ColorCoder.renderWithSize(5.0, 0.5, 0.5, 1024, 512, ColorFormat.FORMAT_V1, PointFormat.STANDARD);
		for (int y = 0; y < 512; y++) {
			for (int x = 0; x < 1024; x++) {
				depthImage.setRGB(x, y, code);
			}
		}
		final CodedImage depth = CodedImage.fromImage(depthImage, ColorFormat.FORMAT_V1);
		final Mat image = ImShow.toMat(pano);

		final Pose match = DepthCheck.score(image, ImShow.toMat(view(pano, 256)), depth);
		assertTrue(match.isStable(10, 0.9), match.describe());
		// The view was rendered from the panorama's own centre, so the translation found should be
		// near zero.
		assertTrue(match.translationNorm() < 0.5, match.describe());

		assertFalse(DepthCheck.score(image, ImShow.toMat(blobs(256, 256, 2)), depth).isStable(10, 0.9));
	}
}
