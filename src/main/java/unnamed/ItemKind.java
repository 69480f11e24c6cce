package unnamed;

/** The kinds of item groups of a project tree. */
public enum ItemKind {
	NULL, Subscriptions, ValidationProcess, ImportedFiles, AutoloadFiles, RecycleBin, DacElements, TagElements;

	/** @return the kind with the given number (its position), or NULL when there is none */
	public static ItemKind fromId(int id) {
		ItemKind[] all = values();
		return id >= 0 && id < all.length ? all[id] : NULL;
	}
}
