package unnamed;

/** How the nodes of a point cloud tree are ordered for loading: by their place in the tree, or not at all. */
public enum SortMode {
    /**
     * SPATIALLY orders the nodes by their place in the tree; UNSORTED applies no ordering.
     */
    SPATIALLY,
    UNSORTED
}
