package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A change of the session's selection or hover, as the session tells its listeners
 * ({@link ContextListener2}): the nodes and documents selected now, added and removed, and for a
 * hover the node left and the node entered.
 */
public class ChangeEvent4 {

	private final ChangeType2 type;
	/**
	 * Linked sets keep the selection order and drop duplicates; getSelectedNode answers the first
	 * in that order.
	 */
	private Set<Node7> selectedNodes = new LinkedHashSet<>();
	private Set<Document3> selectedDocuments = new LinkedHashSet<>();
	private List<Node7> addedNodes = new ArrayList<>();
	private List<Node7> removedNodes = new ArrayList<>();
	private List<Document3> addedDocuments = new ArrayList<>();
	private List<Document3> removedDocuments = new ArrayList<>();
	private Node7 previousNode;
	private Node7 node;

	public ChangeEvent4(ChangeType2 type) {
		this.type = type;
	}

	public ChangeType2 getType() { return type; }

	public Set<Node7> getSelectedNodes() { return selectedNodes; }

	/**
	 * Copies the collection, so later changes to the argument are not seen; null gives an empty
	 * set.
	 */
	public void setSelectedNodes(Collection<? extends Node7> nodes) { selectedNodes = nodes == null ? new LinkedHashSet<>() : new LinkedHashSet<>(nodes); }

	/** @return the nodes selected now */
	public Set<Node7> getNodes() { return getSelectedNodes(); }

	public Set<Node7> getSelection() { return getSelectedNodes(); }

	/** @return the first selected node, or null */
	public Node7 getSelectedNode() { return selectedNodes.isEmpty() ? null : selectedNodes.iterator().next(); }

	public Set<Document3> getSelectedDocuments() { return selectedDocuments; }

	public void setSelectedDocuments(Collection<? extends Document3> docs) { selectedDocuments = docs == null ? new LinkedHashSet<>() : new LinkedHashSet<>(docs); }

	public List<Node7> getAddedNodes() { return addedNodes; }

	/**
	 * Copies the collection; unlike the selection setters it takes no null, as new ArrayList(null)
	 * throws.
	 */
	public void setAddedNodes(Collection<? extends Node7> nodes) { addedNodes = new ArrayList<>(nodes); }

	public List<Node7> getRemovedNodes() { return removedNodes; }

	public void setRemovedNodes(Collection<? extends Node7> nodes) { removedNodes = new ArrayList<>(nodes); }

	public List<Document3> getAddedDocuments() { return addedDocuments; }

	public void setAddedDocuments(Collection<? extends Document3> docs) { addedDocuments = new ArrayList<>(docs); }

	public List<Document3> getRemovedDocuments() { return removedDocuments; }

	public void setRemovedDocuments(Collection<? extends Document3> docs) { removedDocuments = new ArrayList<>(docs); }

	/** @return the node the pointer left, for a hover change */
	public Node7 getPreviousNode() { return previousNode; }

	public void setPreviousNode(Node7 node) { this.previousNode = node; }

	/** @return the node the pointer is over now, for a hover change */
	public Node7 getNode() { return node; }

	/**
	 * Same node as getNode.
	 */
	public Node7 getHoveredNode() { return node; }

	public void setNode(Node7 node) { this.node = node; }

	/** @return the hovered node as a list (empty when the pointer is over none) */
	public List<Node7> getHoveredNodes() {
		// A new list each call.
		List<Node7> list = new ArrayList<>();
		if (node != null)
			list.add(node);
		return list;
	}
}
