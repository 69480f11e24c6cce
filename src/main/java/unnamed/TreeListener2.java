/*
 * Receives ItemTreeModel's change notifications, one method per kind, each with a ChangeEvent2
 * naming the model.
 */
package unnamed;

import java.util.EventListener;

public interface TreeListener2 extends EventListener {

	public void onItemRemoved(ChangeEvent2 event);

	public void onItemUpdated(ChangeEvent2 event);

	public void onItemDetached(ChangeEvent2 event);

	public void onItemLoaded(ChangeEvent2 event);

	public void onItemReset(ChangeEvent2 event);
}
