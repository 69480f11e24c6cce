package unnamed;

/**
 * Key to use for cache entries
 */
public class CacheKey {
	
	final int index;
	final String name;

	public CacheKey(int index, String name) {
		this.index = index;
		this.name = name;
	}
}
