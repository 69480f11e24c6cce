package unnamed;

/** How an {@link ArchiveFileSystem} opens its archive. */
public enum OpenOption {
	/** The archive is opened (mounted) as a file system when the object is made. */
	AUTO_MOUNT,
	/** A missing archive is made. */
	CREATE
}
