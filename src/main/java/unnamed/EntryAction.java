package unnamed;

/** What a table-row value handed to a shape's property does: replace the whole vertex list, or act on one index. */
public enum EntryAction {
	/**
	 * A table-row value is taken either as the whole vertex list or as one vertex index.
	 */
	FULL_LIST,
	SELECT_INDEX
}
