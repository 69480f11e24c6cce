package unnamed;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * The project window: the project's tree table, loaded from the project's root node (its {@link TabAction} loads the
 * root again).
 */
class ProjectWindow extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Held as given; the tree table shows it.
	 */
	final SceneNode root;

	private final DraggableTreeTable tree;

	ProjectWindow(DraggableTreeTable tree, SceneNode root) {
		this.tree = tree;
		this.root = root;
		// The scroll pane is the window's only content, so a long tree scrolls.
		add(new JScrollPane(tree));
	}

	DraggableTreeTable getTree() {
		return tree;
	}
}
