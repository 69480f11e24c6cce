package unnamed;

import java.awt.image.BufferedImage;

/** How the pixels of a height image are read as heights (ShapeFactory.sampleNormal). */
public enum SampleMode {
	/** the pixel's red, green and blue as one 24-bit integer height; normals from it carry 16 bits */
	INT(16);

	private final int bits;

	SampleMode(final int bits) {
		this.bits = bits;
	}

	/** The height at pixel (x, y) of {@code image}. */
	public double height(final BufferedImage image, final int x, final int y) {
		// The mask drops the alpha byte, so a height runs 0..16777215 whatever the pixel's alpha.
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	/** The bits of precision a normal found from these heights carries. */
	public int bits() {
		return bits;
	}
}
