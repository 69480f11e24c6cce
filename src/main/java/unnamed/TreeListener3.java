/*
 * Receives tree-change notifications. Each of the six event methods forwards to an on-prefixed
 * hook whose default does nothing, so an implementer overrides only the hooks it needs. Both
 * treeChanged and treeUpdated reach onStructureChanged.
 */
package unnamed;

import java.util.EventListener;

public abstract interface TreeListener3 extends EventListener {
	public default void treeChanged(TreeEvent event) {
		onStructureChanged(event);
	}

	public default void nodeRemoved(TreeEvent event) {
		onNodeRemoved(event);
	}

	public default void nodeChanged(TreeEvent event) {
		onNodeMoved(event);
	}

	public default void nodeUpdated(TreeEvent event) {
		onNodeUpdated(event);
	}

	public default void treeUpdated(TreeEvent event) {
		onStructureChanged(event);
	}

	public default void nodeAdded(TreeEvent event) {
		onNodeInserted(event);
	}

	// the names its listeners (ContextTreeTable, PropertiesPanel) implement; the calls above hand on to them
	public default void onStructureChanged(TreeEvent event) {
	}

	public default void onNodeInserted(TreeEvent event) {
	}

	public default void onNodeRemoved(TreeEvent event) {
	}

	public default void onNodeUpdated(TreeEvent event) {
	}

	/**
	 * By default a move is handled as an update, so nodeChanged ends in onNodeUpdated unless this
	 * is overridden.
	 */
	public default void onNodeMoved(TreeEvent event) {
		onNodeUpdated(event);
	}

	public default void onSelectionChanged(TreeEvent event) {
	}

	public default void onSelectionChangedListener(TreeEvent event) {
	}
}
