package unnamed;

import java.util.function.Consumer;

/**
 * An entry of the octree cache: it sits in a {@link CacheSlot}, covers a region (its bounds, optional)
 * and counts how often and how much it was used.
 */
public abstract class BaseCache {
	/** Side length, in voxels, of the cube of one entry. */
	public static final int SIDE_LENGTH = 32;

	private final BoundingBox2 bounds;
	private final CacheSlot node;
	private CacheSlot.Factory slotFactory = CacheSlot.DEFAULT_FACTORY;
	protected long totalUses;
	protected long totalBytes;

	protected BaseCache(BoundingBox2 bounds, CacheSlot slot) {
		this.bounds = bounds;
		this.node = slot != null ? slot : new CacheSlot("");
		this.node.setCache(this);
	}

	/**
	 * The name of a chunk file: the entry's level and key placed by the naming scheme; folder gives the
	 * folder part only.
	 */
	public static String fileNameFor(int level, String key, ChunkNamingScheme scheme, int positionX, int positionY,
			boolean folder) {
		return (scheme == null ? ChunkNamingScheme.FLAT : scheme).nameFor(level, key, positionX, positionY, folder);
	}

	public BoundingBox2 getBounds() {
		return bounds;
	}

	public CacheSlot getNode() {
		return node;
	}

	public String getKey() {
		return node.getKey();
	}

	public int getLevel() {
		return node.getLevel();
	}

	public int getSideLength() {
		return SIDE_LENGTH;
	}

	public CacheSlot.Factory getSlotFactory() {
		return slotFactory;
	}

	public void setSlotFactory(CacheSlot.Factory factory) {
		this.slotFactory = factory;
	}

	public long getTotalUses() {
		return totalUses;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	/** Runs an action on the cache entry of each existing child slot. */
	public void forEachChild(Consumer<BaseCache> action) {
		for (byte i = 0; i < 8; i++)
			if (node.hasChild(i)) {
				BaseCache child = node.getChild(i).getCache();
				if (child != null)
					action.accept(child);
			}
	}
}
