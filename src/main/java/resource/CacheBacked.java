package resource;

import java.util.concurrent.CompletableFuture;

import app.resource.CacheEvent;

/**
 * Something whose data lives in a cache and is loaded on demand (an octree node's points): it tells whether its
 * data is loaded or on file, loads it in the background, and hears of the cache entries that hold its data.
 *
 * @param <T> the type of the cached data
 */
public interface CacheBacked<T> {

	/** @return whether the data is in memory */
	boolean isLoaded();

	/** @return whether the data can be read from a file */
	boolean hasFile();

	/** Loads the data in the background; completes with whether it was loaded. */
	CompletableFuture<Boolean> loadAsync();

	/** @return a short text naming the handle and its state, for logs */
	String describe();

	/**
	 * Called with a cache entry that holds (part of) the handle's data.
	 *
	 * @return whether the handle took the entry
	 */
	boolean onEvent(CacheEvent<? extends T> event);
}
