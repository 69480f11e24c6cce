package unnamed;

import app.resource.ImageSource;

/**
 * What the textures of a preview come from (a scan's image layer): it finds the source of the image a request
 * names, and tells whether its own images are shown or the fallback image stands in for them.
 */
public interface TextureOwner {

	/** How the owner's textures are shown. */
	Settings getSettings();

	/** The source of the image of {@code key}. */
	ImageSource<?> find(ImageRequest key);

	/** How an owner's textures are shown: its own images, or the fallback image in their place. */
	final class Settings {
		/**
		 * Fixed at construction; a different display mode needs a new Settings object.
		 */
		private final boolean fallback;

		public Settings(boolean fallback) {
			this.fallback = fallback;
		}

		/** Whether the fallback image is shown in place of the owner's own images. */
		public boolean isFallback() {
			return fallback;
		}
	}
}
