package g;

import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/** An image of a given size, usable as a paint: the picture of an overlay button. */
public class Icon extends TexturePaint {
	private final BufferedImage image;

	public Icon(BufferedImage image) {
		// The anchor is the image at its own size at the origin, so as a paint the image tiles
		// from (0, 0) unscaled.
		super(image, new Rectangle(0, 0, image.getWidth(), image.getHeight()));
		this.image = image;
	}

	@Override
	public BufferedImage getImage() { return image; }

	public int getWidth() { return image.getWidth(); }

	public int getHeight() { return image.getHeight(); }
}
