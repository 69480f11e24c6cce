package unnamed;

import java.util.EventListener;

public interface NodeListener extends EventListener
{
	public void nodeAdded(EventObject e);
	public void nodeRemoved(EventObject e);
	public void nodeChanged(EventObject e);
	public void nodeInserted(EventObject e);
	public void nodeStructureChanged(EventObject e);
}
