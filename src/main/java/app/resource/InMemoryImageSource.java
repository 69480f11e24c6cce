package app.resource;

import java.awt.image.BufferedImage;

/** The source of an image given in memory: the image is its own key. */
class InMemoryImageSource extends ImageSource<BufferedImage> {

	/** Finds nothing: an image in memory is not looked up. */
	static final Locator<BufferedImage> IN_MEMORY = new Locator<BufferedImage>() {
		@Override
		public Resource load(final ImageFactory manager, final BufferedImage key, final Object... parameters) {
			// Always fails: the image is reached through content and is never looked up.
			return Locator.FAILED.load(manager, "an image in memory has no resource: " + key);
		}

		@Override
		public String toString() {
			return "IN_MEMORY";
		}
	};

	InMemoryImageSource(final BufferedImage image) {
		// The image is both key and content, so two such sources are equal only for the same image
		// object.
		super(IN_MEMORY, image, image);
	}

	@Override
	public ImageSource<BufferedImage> copy() {
		// Overridden so that the copy stays an in-memory source.
		final InMemoryImageSource copy = new InMemoryImageSource((BufferedImage) content);
		copy.setFormats(getFormats());
		return copy;
	}
}
