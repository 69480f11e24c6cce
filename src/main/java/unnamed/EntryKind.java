package unnamed;

/** Which entries of an archive a listing holds. */
public enum EntryKind {
	FILES,
	DIRECTORIES,
	/**
	 * ALL is files and directories together.
	 */
	ALL
}
