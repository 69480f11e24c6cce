package app.resource;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Objects;

/**
 * How an image is to be held once loaded: as it comes ({@link #ANY}), or converted to one image type.
 */
public final class ImagePolicy {

	/** Keeps the image's own type; images that must be drawn anew are drawn as ARGB. */
	public static final ImagePolicy ANY = new ImagePolicy("ANY", BufferedImage.TYPE_CUSTOM);

	/** Holds gray images as gray bytes. */
	public static final ImagePolicy GRAY = new ImagePolicy("GRAY", BufferedImage.TYPE_BYTE_GRAY);

	private final String name;

	private final int imageType;

	private ImagePolicy(final String name, final int imageType) {
		this.name = name;
		this.imageType = imageType;
	}

	/** The type of image that images are drawn into when they are converted. */
	public int getImageType() {
		// BufferedImage cannot be created with TYPE_CUSTOM, so ANY draws into ARGB.
		return imageType == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : imageType;
	}

	/** {@code image} in the type this policy holds images in (itself when it has it already). */
	public BufferedImage convert(final BufferedImage image) {
		// Null comes back as null, and ANY never converts. An image that already has the type is
		// returned as it is, not copied.
		if (image == null || imageType == BufferedImage.TYPE_CUSTOM || image.getType() == imageType) {
			return image;
		}
		// Drawing into the new type loses what that type cannot hold: an ARGB image under GRAY
		// keeps only its gray levels, without colour or alpha.
		final BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), imageType);
		final Graphics2D g = converted.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return converted;
	}

	/** As {@link #convert}. */
	public BufferedImage apply(final BufferedImage image) {
		return convert(image);
	}

	@Override
	public boolean equals(final Object o) {
		// Both name and type count, as in hashCode.
		return o instanceof ImagePolicy && ((ImagePolicy) o).imageType == imageType
				&& Objects.equals(((ImagePolicy) o).name, name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, imageType);
	}

	@Override
	public String toString() {
		return name;
	}
}
