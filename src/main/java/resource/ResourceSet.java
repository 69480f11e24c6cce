package resource;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import app.resource.CacheEvent;

/**
 * The cache entries a handle holds, at most a limit of them: an entry is pinned in its cache while it is held,
 * and the oldest is let go (unpinned) when the limit is passed.
 *
 * @param <T> the type of the cached data
 */
public class ResourceSet<T> {
	/**
	 * Insertion order, so trim's iterator meets the oldest entry first.
	 */
	private final Set<CacheEvent<? extends T>> entries = new LinkedHashSet<>();
	private int limit;

	public ResourceSet(int limit) {
		this.limit = limit;
	}

	/** Sets a new limit, letting go of the oldest entries past it. */
	public synchronized void reset(int limit) {
		this.limit = limit;
		trim();
	}

	/**
	 * Holds the entry.
	 *
	 * @return whether the entry was not held yet
	 */
	public synchronized boolean dispatch(CacheEvent<? extends T> entry) {
		// A null or already held entry is not pinned again and keeps its place in the order.
		if (entry == null || !entries.add(entry)) {
			return false;
		}
		// Pinned before trimming: with limit 0 the new entry is pinned and at once unpinned.
		entry.setPinned(true);
		trim();
		return true;
	}

	public synchronized int size() {
		return entries.size();
	}

	private void trim() {
		Iterator<CacheEvent<? extends T>> oldest = entries.iterator();
		// A negative limit counts as zero; with limit 2 and three entries, the first one added is
		// let go.
		while (entries.size() > Math.max(limit, 0) && oldest.hasNext()) {
			CacheEvent<? extends T> entry = oldest.next();
			oldest.remove();
			entry.setPinned(false);
		}
	}
}
