/*
 * Builds a tree of nodes, each optionally holding an Animation payload, with children linked back
 * to their parent by addChild. Every node created through addChildPayload shares its creator's
 * ItemTreeModel source. findNode searches below a node by payload identity, and removeNode uses it
 * to detach a node from its parent. toElement turns the subtree into SceneNode elements, first the
 * payload's points and then the child nodes, logging and skipping any element that fails.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a node in the group hierarchy
 */
public class TreeNode8 implements TreeElement {
	private Animation payload = null;

	public ItemTreeModel getSource() {
		return source;
	}

	private ItemTreeModel source;

	private TreeNode8 parent;

	/**
	 * notice that we're pointing to TreeNode8, not TreeElement
	 * this means we can't have leafs in this hierarchy,
	 * all children should also be Nodes.
	 */
	private ArrayList<TreeNode8> children = null;

	public List<PathPoint> getItems() {
		return payload != null ? payload.getPoints() : null;
	}

	/**
	 * Evaluates an expression against the payload.
	 */
	@Exported
	public Object evaluate(String name) {
		if (payload == null)
			return null;

		// Evaluator payloads get strings[0] and the name split into its single characters; any
		// other payload goes through Cache.lookup.
		if (payload instanceof Evaluator)
			return ((Evaluator) payload).evaluate(strings[0], name.split(""));

		return Cache.lookup(name, payload);
	}

	@Exported
	public Object evaluateText(String name) {
		Object out = this.evaluate(name);

		if (out == null)
			return new String("");
		else
			return out.toString();
	}

	public boolean isLeaf() {
		// Only child nodes count; a node whose payload has points but no children is still a leaf.
		return children == null || children.size() <= 0;
	}

	public TreeNode8 getParent() {
		return parent;
	}

	public ArrayList<TreeNode8> getChildren() {
		return children;
	}

	public void setPayload(Animation payload) {
		this.payload = payload;
	}

	public void setParent(TreeNode8 n) {
		this.parent = n;
	}

	public Animation getPayload() {
		return payload;
	}

	public TreeNode8(ItemTreeModel model) {
		this.parent = null;
		this.source = model;
	}

	public void addChildPayload(Animation n) {
		TreeNode8 s = new TreeNode8(this.source);
		s.setPayload(n);
		addChild(s);
	}

	public void addChild(TreeNode8 tn) {
		if (children == null)
			children = new ArrayList<TreeNode8>();

		children.add(tn);
		// The parent link is set here, so nodes added any other way have no parent and cannot be
		// detached by removeNode.
		tn.setParent(this);
	}

	/**
	 * Search for a given payload, recursively.
	 *
	 * @param n the payload to look for
	 * @return the node holding it, or null
	 */
	public TreeNode8 findNode(Animation n) {

		String[] dummy = Animation.getStringTable();

		if (children == null)
			return null;

		// Payloads are compared by reference, and direct children are checked before any deeper
		// search, so a match one level down wins over a deeper one; this node's own payload is
		// never checked.
		for (TreeNode8 p : children)
			if (p.getPayload() == n)
				return p;

		for (TreeNode8 p : children) {

			TreeNode8 t = p.findNode(n);

			if (t != null)
				return t;
		}

		return null;

	}

	public void removeNode(Animation n) {

		if (children == null)
			return;

		TreeNode8 s = findNode(n);

		if (s != null) {
			TreeNode8 p = s.getParent();

			// Only the first node found is removed, and it keeps its own parent reference after
			// detaching.
			if (p != null && p.getChildren() != null)
				p.getChildren().remove(s);
		}
	}

	@Override
	public SceneNode toElement(boolean redraw) {

		String[] dummy = Animation.getStringTable();

		SceneNode out = new SceneNode();

		NodeData data = new NodeData(this);
		out.setOwner(data);

		List<PathPoint> items = payload != null ? payload.getPoints() : null;

		if (items != null)
			for (TreeElement t : items)
				try {
					// Points are built before child nodes, so they come first among the element's
					// children.
					out.addChild(t.toElement(false));
				} catch (Exception e) {
					Log.logger.error(strings[2]);
					Log.logger.error(Log.stackTrace(e));
				}

		if (children != null)
			for (TreeElement t : children)
				try {
					// Children are always built with redraw false, so size() runs only on the
					// outermost element.
					out.addChild(t.toElement(false));
				} catch (Exception e) {
					Log.logger.error(strings[1]);
					Log.logger.error(Log.stackTrace(e));
				}

		if (redraw)
			out.size();

		return out;
	}

	static private final String[] strings;

	static {
		// Three slots: strings[0] is passed to Evaluator payloads, strings[1] and strings[2] are
		// the logged error messages.
		String[] buf = new String[3];
		int pos = 0;
		String encoded = "";
		int key = 12;
		int i = -1;
		while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
			i++;
			char[] arr = encoded.substring(i, i + key).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 76;
					break;
				case 1:
					mask = 41;
					break;
				case 2:
					mask = 43;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 1;
					break;
				case 5:
					mask = 41;
					break;
				default:
					mask = 25;
					break;
				}
				arr[j] ^= 1 ^ mask;
				j++;
			} while (j < arr.length);
			buf[pos++] = new String(arr).intern();
			// each chunk is preceded by its length
			if ((i += key) < encoded.length())
				key = encoded.charAt(i);
			else
				break;
		}
		strings = buf;
	}
}
