package unnamed;

import java.util.EventListener;

/** Listens to the changes of a tree of rename options or files. */
public interface TreeListener extends EventListener {
    void onFailure(TreeEvent event);

    void onAdded(TreeEvent event);

    void onRemoved(TreeEvent event);

    void onChanged(TreeEvent event);

    /**
     * A node of the tree changed its title or file (TreeNode4.configure): handed on as a change without rename options.
     * @param node the changed node
     */
    default void nodeChanged(NodeData node) {
        // The node is not handed on: listeners get a fresh event with no values and an empty list
        // of changed options.
        onChanged(new TreeEvent());
    }

    void onLoadFailed(TreeEvent event);
}
