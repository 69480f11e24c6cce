package unnamed;

/** What the transform dialog is opened for: editing a node freely, or the transform of an import or an export. */
public enum DialogMode {
	FREE,
	IMPORT,
	EXPORT;

	/** Loop-control table shared by the transform dialog; null unless set. */
	private static int[] ordinals;

	/**
	 * Returns the stored table itself, not a copy; null until setOrdinals is called.
	 */
	public static int[] ordinals() {
		return ordinals;
	}

	public static void setOrdinals(int[] table) {
		ordinals = table;
	}
}
