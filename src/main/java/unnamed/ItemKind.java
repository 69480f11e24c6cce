package unnamed;

/** The kinds of item groups of a project tree. */
public enum ItemKind {
	/**
	 * Numbers are positions, so reordering or inserting constants changes what stored numbers
	 * mean.
	 */
	NULL, Subscriptions, ValidationProcess, ImportedFiles, AutoloadFiles, RecycleBin, DacElements, TagElements;

	/** @return the kind's number, as items store it (its position) */
	public int value() {
		return ordinal();
	}

	/** @return the kind's number (see {@link #value()}) */
	public int getCode() {
		return value();
	}

	/** @return the kind's number (see {@link #value()}) */
	public int getId() {
		return value();
	}

	/** @return whether the document is a group of this kind */
	public boolean matches(Document3 document) {
		return document != null && fromId(document.getKindId()) == this;
	}

	/** @return the kind with the given number (its position), or NULL when there is none */
	public static ItemKind fromId(int id) {
		ItemKind[] all = values();
		// A number that is negative or too large falls back to NULL rather than throwing.
		return id >= 0 && id < all.length ? all[id] : NULL;
	}
}
