package unnamed;

/** Thrown when a cache entry is in use by another thread and the caller asked not to wait. */
public class CacheBusyException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a fixed message; nothing says which entry was busy.
	 */
	public CacheBusyException() {
		super("cache entry is in use");
	}
}
