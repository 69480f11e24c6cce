package unnamed;

/** The kind of an item of a project. */
public enum ItemType {
	/**
	 * DEFAULT is the kind a new ItemList2 starts with.
	 */
	DEFAULT, KEYPLAN, STRUCTURE, USER_DEFINED
}
