/*
 * Callback interface for tree listeners; each method receives a TreeEvent describing an insert,
 * update, delete, replace or query.
 */
package unnamed;

import java.util.EventListener;

public interface TreeListener4 extends EventListener {
	public void onUpdate(TreeEvent treeEvent);
	public void onQuery(TreeEvent treeEvent);
	public void onDelete(TreeEvent treeEvent);
	public void onInsert(TreeEvent treeEvent);
	public void onReplace(TreeEvent treeEvent);

}
