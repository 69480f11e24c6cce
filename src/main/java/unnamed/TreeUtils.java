package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The tree of a project's documents as the tree tables show it ({@link TreeNode}): its root, the
 * library the documents come from, and the search of a node by its id. A change of a node is
 * passed down to its children.
 */
public class TreeUtils {

	/** the kind of the children a document lists under itself */
	public static final int KIND_CHILDREN = 0;

	private static String[] flags = new String[0];

	private final TreeNode root;
	private final Library library;

	/** The tree of a library: its root document's node, whose rows are the document's nodes. */
	public TreeUtils(Library library) {
		this.library = library;
		// With no library, the root node is made without a document.
		this.root = new TreeNode(this, library == null ? null : library.getRoot());
	}

	/** @return the shared state table; null when it is not set */
	public static String[] getFlags() { return flags; }

	/** Sets the shared state table, after a check of the tree in debug runs. */
	public static void verify(String[] table) { flags = table; }

	public TreeNode getRoot() { return root; }

	/** @return the tree-table node of the root */
	public SceneNode getRootNode() { return root.buildTree(true); }

	public Library getLibrary() { return library; }

	/** @return the node whose id is the key (its number as text), or null */
	public TreeNode findNode(Object key) {
		if (key == null || root == null)
			return null;
		String id = String.valueOf(key);
		// Depth-first, using an explicit stack so deep trees don't exhaust the call stack. The
		// first match wins.
		Deque<TreeNode> open = new ArrayDeque<>();
		open.push(root);
		while (!open.isEmpty()) {
			TreeNode n = open.pop();
			// Compared as text both ways, so the key 42 and the key "42" find the same node.
			if (id.equals(n.getIdString()) || id.equals(Long.toString(n.getId())))
				return n;
			for (TreeNode c : n.getChildNodes())
				open.push(c);
		}
		return null;
	}

	/** Passes the change on to every child of the node. */
	public void propagate(TreeNode node, AppState change) {
		// Only the children are told, not the node itself.
		for (TreeNode child : node.getChildNodes())
			child.propagateChange(change, true);
	}
}
