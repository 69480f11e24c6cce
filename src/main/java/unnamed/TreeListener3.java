package unnamed;

import java.util.EventListener;

public abstract interface TreeListener3 extends EventListener {
	public abstract void treeChanged(TreeEvent event);

	public abstract void nodeRemoved(TreeEvent event);

	public abstract void nodeChanged(TreeEvent event);

	public abstract void nodeUpdated(TreeEvent event);

	public abstract void treeUpdated(TreeEvent event);

	public abstract void nodeAdded(TreeEvent event);
}
