package unnamed;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Traces the changes of a tree table model to the log, for following what a filter or a reload did to a tree.
 */
class ModelChangeListener implements TreeModelListener {

    private static void trace(String what, TreeModelEvent e) {
        // The check runs first, so the text is built only when tracing is on.
        if (Log.logger.isTraceEnabled()) {
            Log.logger.trace("tree " + what + " at " + e.getTreePath() + " (" + e.getChildIndices().length + " children)");
        }
    }

    @Override
    public void treeNodesChanged(TreeModelEvent e) {
        trace("nodes changed", e);
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
        trace("nodes inserted", e);
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
        trace("nodes removed", e);
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e) {
        trace("structure changed", e);
    }
}
