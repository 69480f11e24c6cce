package cache;

import app.resource.CacheEvent;
import app.resource.Filter;

/**
 * A handle that holds cache entries for a loader and tells, entry by entry, whether it still takes them (a tile
 * loader takes its images while it runs).
 *
 * @param <T> the type of value held
 */
@FunctionalInterface
public interface EntryFilter<T> extends Filter<T> {

	/**
	 * Kept as the single abstract method, so a lambda can serve as an EntryFilter.
	 */
	@Override
	boolean accepts(CacheEvent<? extends T> entry);
}
