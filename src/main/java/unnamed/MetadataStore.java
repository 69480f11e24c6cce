package unnamed;

import java.nio.file.Path;

/**
 * What the scene loader records of an imported scene archive: the archive file, the item kind and campaign it is
 * read into, and the format, description, author and empty-output flag read from its header.
 */
public class MetadataStore {

	public final Path file;
	public final ItemKind kind;
	public final Campaign campaign;
	/**
	 * These fields are filled after creation from the archive's header; only the file, kind and
	 * campaign are fixed.
	 */
	public String format;
	public String description;
	public String author;
	public boolean emptyOutput;

	private MetadataStore(Path file, ItemKind kind, Campaign campaign) {
		this.file = file;
		this.kind = kind;
		this.campaign = campaign;
	}

	/**
	 * This is the only way to make a store.
	 */
	public static MetadataStore create(Path file, ItemKind kind, Campaign campaign) {
		return new MetadataStore(file, kind, campaign);
	}
}
