package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Small images that stand in where an image is not there: a transparent one, a white one, and one that shows an
 * error (red, crossed).
 */
public enum DefaultImage {
	TRANSP(new Color(0, 0, 0, 0), false),
	WHITE(Color.WHITE, false),
	ERROR(Color.RED, true);

	/**
	 * Every image is 16 by 16 pixels.
	 */
	private static final int SIZE = 16;

	/** The image. */
	public final BufferedImage image;

	/** The image as a texture, made on first use (a texture needs the 3D library, which a headless run lacks). */
	private TextureCache texture;

	DefaultImage(final Color fill, final boolean crossed) {
		image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = image.createGraphics();
		g.setBackground(fill);
		// clearRect fills the whole image with the background colour.
		g.clearRect(0, 0, SIZE, SIZE);
		if (crossed) {
			g.setColor(Color.WHITE);
			// Two white diagonals from corner to corner; coordinates run from 0 to SIZE - 1.
			g.drawLine(0, 0, SIZE - 1, SIZE - 1);
			g.drawLine(0, SIZE - 1, SIZE - 1, 0);
		}
		g.dispose();
	}

	/** The image as a texture. */
	public synchronized TextureCache texture() {
		if (texture == null)
			texture = new TextureCache(image);
		return texture;
	}
}
