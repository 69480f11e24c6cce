/*
 * Callback set through which TaskTreeModel reports changes, each method receiving EventArgs
 * carrying the model, the controller and sometimes extra values.
 */
package unnamed;

import java.util.EventListener;

/** 
 * A listener for changes to a TaskTreeModel.
 */
public interface TaskEventListener extends EventListener {

	public void onAdd(final EventArgs _event);

	public void onRemove(final EventArgs _event);

	public void onMove(final EventArgs _event);

	public void onUpdate(final EventArgs _event);

	public void onRefresh(final EventArgs _event);

	
}
