package app.resource;

import java.util.HashMap;
import java.util.Map;

import annotations.NotNull;

/**
 * Keeps one cached image for each {@link ImageRequest}: asked again for a request, it gives the same entry.
 */
public abstract class ImageLoader extends Loader2 {

	private final Map<ImageRequest, CacheFuture> images = new HashMap<>();

	/** The cached image for {@code request}, made when there is none yet (it loads on first use). */
	@NotNull
	public synchronized CacheFuture get(@NotNull final ImageRequest request) {
		// Requests are compared by equals, so equal requests share one entry.
		CacheFuture image = images.get(request);
		if (image == null || !image.isActive()) {
			image = newImage(request);
			images.put(request, image);
		}
		return image;
	}

	/** Puts {@code image} in the cache as the entry for {@code request}, in place of what was there. */
	@NotNull
	public synchronized CacheFuture put(@NotNull final ImageRequest request, @NotNull final CacheFuture image) {
		final CacheFuture old = images.put(request, image);
		// Putting the same entry again does not release it.
		if (old != null && old != image) {
			old.release();
		}
		return image;
	}

	/** Whether an entry for {@code request} is cached. */
	public synchronized boolean contains(@NotNull final ImageRequest request) {
		return images.containsKey(request);
	}

	/** Drops the entry for {@code request}. */
	public void remove(@NotNull final ImageRequest request) {
		final CacheFuture old;
		synchronized (this) {
			old = images.remove(request);
		}
		// The entry is released after the lock is let go, so release never runs while the loader
		// is locked.
		if (old != null) {
			old.release();
		}
	}

	/** Makes the entry that loads the image of {@code request}. */
	@NotNull
	protected abstract CacheFuture newImage(@NotNull ImageRequest request);
}
