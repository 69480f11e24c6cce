package unnamed;

import java.util.Set;

import javax.swing.SwingWorker;

/**
 * Rebuilds the branches of some nodes of one node view off the event thread (e.g. after the colour of
 * their group changed), then puts them into the live scene and redraws the 3D view.
 */
public class NodeUpdateWorker extends SwingWorker<Void, Void> {

	private final Scene3DView scene;
	private final NodeView view;
	private final Set<Node7> nodes;

	public NodeUpdateWorker(Scene3DView scene, NodeView view, Set<Node7> nodes) {
		this.scene = scene;
		this.view = view;
		this.nodes = nodes;
	}

	@Override
	protected Void doInBackground() {
		// Refreshes every given node but leaves the queued branches uncommitted; the live scene is
		// changed only in done().
		view.updateNodes(nodes, true, false);
		return null;
	}

	@Override
	protected void done() {
		// Commit first, so that refreshAll draws the new branches.
		view.commit();
		scene.refreshAll(false);
	}
}
