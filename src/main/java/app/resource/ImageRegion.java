package app.resource;

import java.awt.image.BufferedImage;

import unnamed.ImageWriter;

/**
 * A part of an image, asked for as the change to make to it: a width or height of 0 takes the whole image across,
 * a negative one leaves that much out at the far side.
 */
public final class ImageRegion implements ImageTransform {

	public final int x;
	public final int y;
	public final int width;
	public final int height;

	public ImageRegion(final int x, final int y, final int width, final int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public BufferedImage apply(final BufferedImage image) {
		// For an image 100 wide with x at 10: width 30 gives 30, 200 gives 90, 0 gives 90 and -5
		// gives 85.
		final int w = width > 0 ? Math.min(width, image.getWidth() - x) : image.getWidth() - x + width;
		final int h = height > 0 ? Math.min(height, image.getHeight() - y) : image.getHeight() - y + height;
		// At least one pixel across and down, even when the region lies at or past the edge.
		return ImageWriter.copyRegion(image, x, y, Math.max(1, w), Math.max(1, h));
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof ImageRegion)) {
			return false;
		}
		final ImageRegion r = (ImageRegion) o;
		return x == r.x && y == r.y && width == r.width && height == r.height;
	}

	@Override
	public int hashCode() {
		return ((x * 31 + y) * 31 + width) * 31 + height;
	}

	@Override
	public String toString() {
		return "[" + x + "," + y + " " + width + "x" + height + "]";
	}
}
