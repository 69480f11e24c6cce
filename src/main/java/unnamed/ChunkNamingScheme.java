package unnamed;

/** How the chunk files of a tile store are named. */
public enum ChunkNamingScheme {
	/** Every chunk in one folder, named by its key. */
	FLAT,
	/** Chunks grouped by the tile position, then the level. */
	BY_POSITION;

	/** The name of the chunk of an entry; folder gives the name of the folder that holds it. */
	public String nameFor(int level, String key, int positionX, int positionY, boolean folder) {
		String position = positionX + "_" + positionY;
		switch (this) {
		case BY_POSITION:
			// Example: level 2, key "a", position 3, 4 gives "3_4/2/a", or "3_4/2" for the folder.
			return folder ? position + "/" + level : position + "/" + level + "/" + key;
		default:
			return folder ? "" : key;
		}
	}
}
