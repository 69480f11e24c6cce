package unnamed;

/** The row data of a folder row of the file tree: the folder node it shows. */
public class NodeOwner extends NodeData {
    /**
     * Adds no state of its own; the folder node is handed to NodeData.
     */
    public NodeOwner(TreeNode4 node) {
        super(node);
    }
}
