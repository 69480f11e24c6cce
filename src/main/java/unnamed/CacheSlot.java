package unnamed;

/**
 * A node of the octree of cache entries: its key (the path of child indices from the root), the cache
 * entry it holds and its eight children.
 */
public class CacheSlot {
	/** Makes the slot for a key. */
	public interface Factory {
		CacheSlot create(String key);
	}

	/**
	 * Makes a slot whose key is the one given, with no children.
	 */
	public static final Factory DEFAULT_FACTORY = CacheSlot::new;

	/** Guards changes to the children. */
	public final Object lock = new Object();
	private final String key;
	private final CacheSlot[] children = new CacheSlot[8];
	private BaseCache cache;

	public CacheSlot(String key) {
		// A null key gives the root slot, whose key is empty.
		this.key = key == null ? "" : key;
	}

	public String getKey() {
		return key;
	}

	/** The depth of the slot: one per child index in its key. */
	public int getLevel() {
		return key.length();
	}

	public BaseCache getCache() {
		return cache;
	}

	public void setCache(BaseCache cache) {
		this.cache = cache;
	}

	/** The child at an index 0..7, made on first use. */
	public CacheSlot getChild(byte index) {
		synchronized (lock) {
			if (children[index] == null)
				children[index] = new CacheSlot(childKey(index));
			return children[index];
		}
	}

	public boolean hasChild(int index) {
		return children[index] != null;
	}

	/**
	 * Replaces any child already there; the child's own key is not checked against childKey.
	 */
	public void setChild(CacheSlot child, byte index) {
		synchronized (lock) {
			children[index] = child;
		}
	}

	/**
	 * Each index adds one digit, so the key length equals the level. For example, root "" gives
	 * child 3 the key "3", and its child 5 the key "35" at level 2.
	 */
	public String childKey(byte index) {
		return key + index;
	}
}
