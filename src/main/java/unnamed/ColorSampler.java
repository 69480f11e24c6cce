package unnamed;

import java.awt.image.BufferedImage;

/** Reads colours of images at pixels. */
public final class ColorSampler {

	private ColorSampler() {
	}

	/** The ARGB colour of {@code image} at pixel (x, y), the pixel taken inside the image. */
	public static int sample(final BufferedImage image, final int x, final int y) {
		// Coordinates outside the image are clamped to the nearest edge pixel, so (-5, 3) reads
		// (0, 3).
		return image.getRGB(Math.max(0, Math.min(image.getWidth() - 1, x)),
				Math.max(0, Math.min(image.getHeight() - 1, y)));
	}
}
