package unnamed;

/** Exclusive use of a {@link DiskCacheEntry}; closing the handle releases the entry. */
public class CacheHandle implements AutoCloseable {
	private final DiskCacheEntry entry;
	private boolean open = true;

	public CacheHandle(DiskCacheEntry entry) {
		this.entry = entry;
	}

	public DiskCacheEntry getEntry() {
		return entry;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Closing twice does nothing. The entry is touched before inUse is cleared, so another thread
	 * can take it only after the touch.
	 */
	@Override
	public void close() {
		if (open) {
			open = false;
			entry.touch();
			entry.inUse.set(false);
		}
	}
}
