package unnamed;

/** What is dragged onto a view: files, a folder or an item of the tree. */
public enum PrimitiveKind {
    FILES,
    FOLDER,
    /**
     * An item dragged from the program's own tree, not from the file system.
     */
    TREE_ITEM
}
