package unnamed;

/** The kinds of scan files a batch conversion table reads ({@link FileEntry2#getKind()}): E57 point-cloud archives. */
public enum FileKind {
	/**
	 * getKind recognises this constant by a literal extension check; a new constant needs a check
	 * there as well.
	 */
	e57
}
