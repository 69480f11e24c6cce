package unnamed;

/**
 * How the files of the nodes of a point cloud tree are named: all in one folder (flat), in folders that
 * split the node names every few levels, counted down the tree (vertically) or across it (horizontally),
 * or one single file for the whole tree, read in pieces of a limited size (size limit).
 */
public enum NameFormat {
    FLAT,
    VERTICALLY,
    HORIZONTALLY,
    SIZE_LIMIT
}
