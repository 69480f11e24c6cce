package unnamed;

/** The type number of a binary save file, as read from its header. */
public record ChunkType(int value) {

	/** The type with that number. */
	public static ChunkType fromValue(int value) {
		// Any number is accepted; it is not checked against known types.
		return new ChunkType(value);
	}
}
