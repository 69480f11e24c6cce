package unnamed;

// How a tree search reaches its candidates: the direct children only, the whole subtree depth first, or the ancestors.
public enum ChildMode
{
    CHILD_DIRECT,
    /**
     * Depth first: a node's whole subtree is visited before its next sibling.
     */
    DFS,
    ANCESTOR
}
