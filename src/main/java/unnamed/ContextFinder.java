package unnamed;

/**
 * Finds the documents a node of a project tree ({@link TreeNode}) may stand for: those filed in its tree's library,
 * by node id, so that a node made from an id alone loads its document lazily.
 */
public final class ContextFinder {

    private ContextFinder() {
    }

    /** @return the documents of the node's library by node id, or null when the node belongs to no library's tree */
    public static FilteredDocuments find(TreeNode node) {
        // Null at any step (no node, no tree, no library, no root) ends in null rather than an
        // empty result.
        final TreeUtils tree = node == null ? null : node.getTree();
        final Library library = tree == null ? null : tree.getLibrary();
        if (library == null || library.getRoot() == null) {
            return null;
        }
        // A new map is filled on every call, so it shows the library as it is now.
        final FilteredDocuments context = new FilteredDocuments();
        // Node ids are widened to long to serve as the map's keys.
        library.getRoot().visitAll(document -> context.getFiltered().put((long) document.getNodeId(), document));
        return context;
    }
}
