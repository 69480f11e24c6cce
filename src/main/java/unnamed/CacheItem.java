package unnamed;

import java.util.Map;

/** A cached value that can be dropped when what it was computed from changes. */
public class CacheItem {
	private Object value;
	private boolean valid;

	public CacheItem() {
	}

	public CacheItem(Object value) {
		set(value);
	}

	/**
	 * Returns null both for an invalid item and for a valid item holding null; use isValid to tell
	 * them apart.
	 */
	public synchronized Object get() {
		return valid ? value : null;
	}

	public synchronized void set(Object value) {
		this.value = value;
		this.valid = true;
	}

	public synchronized boolean isValid() {
		return valid;
	}

	public synchronized void invalidate() {
		value = null;
		valid = false;
	}

	/** Invalidates every cache item held in a map and empties it. */
	public static void invalidateAll(Map<?, ?> cache) {
		if (cache == null)
			return;
		// Callers that change the map elsewhere must lock the same map object. Values that are not
		// cache items are just removed.
		synchronized (cache) {
			for (Object v : cache.values())
				if (v instanceof CacheItem item)
					item.invalidate();
			cache.clear();
		}
	}
}
