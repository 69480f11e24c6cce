package unnamed;

/** How an entry of an archive is opened for writing. */
public enum WriteMode {
	/** The entry is made, or emptied when it is there. */
	CREATE_OR_TRUNCATE,
	/** The entry is made, or written on at its end when it is there. */
	APPEND
}
