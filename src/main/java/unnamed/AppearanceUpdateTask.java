/*
 * Background task that takes an ElementBuilder snapshot, then sends an appearance-modified change
 * to every node in the given list and returns 0.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

class AppearanceUpdateTask extends ProgressWorker {

  private final List nodes;

  /**
   * Constructor
   *
   * @param nodes
   *          the nodes to update
   */
  AppearanceUpdateTask(List nodes) {
    super();
    this.nodes = nodes;
  }

  @Override
  public Integer doInBackground() {
    ElementBuilder.snapshot();

    // update each node
    if (!CollectionUtil.isEmpty(this.nodes)) {
      for (Iterator it = this.nodes.iterator(); it.hasNext();) {
        // Each element is cast to Node7, so any other element type throws ClassCastException.
        final Node7 node = (Node7) it.next();
        node.notifyChange(ChangeKind.APPEARANCE_MODIFIED, false);
      }
    }

    return Integer.valueOf(0);
  }
}
