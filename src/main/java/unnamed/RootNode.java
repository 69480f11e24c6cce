package unnamed;

// A record that gives access to the root of the tag tree it belongs to.
public interface RootNode
{
    /**
     * Gives the root of the tag tree that this record belongs to.
     */
    TagTreeNode getRoot();
}
