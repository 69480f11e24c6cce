package app.resource;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Names the images that come from a loader rather than from a resource: each gets a request of its own.
 */
final class LoadedImageRequests {

	/** The loader such images are cached in. */
	static final Loader2 WORKER = ImageFactory.INSTANCE;

	/**
	 * Counts up from 1, so each request made here gets a key that no earlier request had, even
	 * when threads call at once.
	 */
	private static final AtomicLong COUNT = new AtomicLong();

	/** Finds nothing: such an image is only had from its loader. */
	private static final Locator<Long> LOADED = new Locator<Long>() {
		@Override
		public Resource load(final ImageFactory manager, final Long key, final Object... parameters) {
			// Loading by this locator always gives an empty resource, with the reason logged
			// through FAILED.
			return Locator.FAILED.load(manager, "image " + key + " is only had from its loader");
		}

		@Override
		public String toString() {
			return "LOADED";
		}
	};

	private LoadedImageRequests() {
	}

	/** A request that no other image has. */
	static ImageRequest newRequest() {
		return ImageRequest.ofKey(LOADED, COUNT.incrementAndGet());
	}
}
