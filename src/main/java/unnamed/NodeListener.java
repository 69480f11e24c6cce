/*
 * Callback interface for tree changes. Every method has an empty default body, so an implementer
 * overrides only the events it needs. TreeModel calls all five EventObject methods, each with the
 * model and a source set on the event, and none of the NodeEvent ones.
 */
package unnamed;

import java.util.EventListener;

/**
 * Extending EventListener lets instances be stored in a Swing EventListenerList keyed by this
 * type.
 */
public interface NodeListener extends EventListener
{
	/**
	 * TreeModel sends nodeAdded after a filter event appended a node, and nodeRemoved after a
	 * refresh event that leaves the tree unchanged.
	 */
	public default void nodeAdded(EventObject e) { }
	public default void nodeRemoved(EventObject e) { }
	/**
	 * Sent by TreeModel after a reset event removed a node from its tree.
	 */
	public default void nodeChanged(EventObject e) { }
	/**
	 * Sent after start and stop events, which have just rebuilt the tree, and after validate
	 * events, which have not.
	 */
	public default void nodeInserted(EventObject e) { }
	public default void nodeStructureChanged(EventObject e) { }
	// a node of the tree was selected, opened, removed or otherwise changed
	public default void onNodeSelected(NodeEvent e) { }
	public default void onNodeDeselected(NodeEvent e) { }
	public default void onNodeOpened(NodeEvent e) { }
	public default void onNodeClosed(NodeEvent e) { }
	public default void onNodeExpanded(NodeEvent e) { }
	public default void onNodeCollapsed(NodeEvent e) { }
	public default void onNodeRenamed(NodeEvent e) { }
	public default void onNodeRemoved(NodeEvent e) { }
	public default void onNodeDetached(NodeEvent e) { }
	public default void onNodeLocked(NodeEvent e) { }
	public default void onNodeUnlocked(NodeEvent e) { }
	public default void onNodeHidden(NodeEvent e) { }
	public default void onNodeChildAdded(NodeEvent e) { }
	public default void onNodeChildRemoved(NodeEvent e) { }
	public default void onNodeMoved(NodeEvent e) { }
	public default void onNodeResized(NodeEvent e) { }
	public default void onNodeLinked(NodeEvent e) { }
	public default void onNodeUnlinked(NodeEvent e) { }
	public default void onNodeUpdated(NodeEvent e) { }
	public default void onNodeReordered(NodeEvent e) { }
}
