/*
 * Turns each kind of change a Swing tree model reports into one debug log line naming the change
 * and the event's tree path.
 */
package unnamed;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Logs the changes of a filtered tree table's model.
 */
class TreeChangeListener implements TreeModelListener {

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		log("changed", e);
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		log("inserted", e);
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		log("removed", e);
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		log("structure changed", e);
	}

	private static void log(String what, TreeModelEvent e) {
		// For structure changes the path names the changed node; for the other kinds it names the
		// changed nodes' parent.
		Log.logger.debug("tree nodes " + what + " under " + e.getTreePath());
	}
}
