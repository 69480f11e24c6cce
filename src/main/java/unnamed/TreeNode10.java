/*
 * Represents one node of a tree owned by a NodeTree2: each node wraps an optional SceneNode3
 * payload and keeps a lazily created list of child nodes plus a link back to its parent. addChild
 * and addChildNode build the structure, findNode and removeNode search it by payload reference,
 * and toSnapshot copies it recursively into a SceneNode hierarchy. The exported value methods
 * resolve an expression against the payload, delegating to the payload's own evaluator when it has
 * one and otherwise to Cache.lookup, passing strings taken from the class-level keys table.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;

public class TreeNode10 implements TreeElement {

	/**
	 * Null until setData is called; while it is null every value method returns null.
	 */
	private SceneNode3 data = null;

	public SceneNode3 getData() {
		return data;
	}

	private NodeTree2 tree;
	public NodeTree2 getTree()
	{
		return tree;
	}


	// resolve expressions in context of tree element's data
	@Exported
	public Object getValue(String expression)
	{
		if (data == null)
		{
			return null;
		}
		if (data instanceof Evaluator)
		{
			// Data that evaluates itself takes priority over the cache; the expression is handed
			// over as the per-character pieces produced by split("").
			return ((Evaluator) data).evaluate(keys[0], expression.split(""));
		}


		return Cache.lookup(expression, data);

	}


	@Exported
	public Object getText(String expression)
	{
		Object result = getValue(expression);
		// A missing value becomes an empty string, so getText never returns null.
		if (result == null)
		{
			return new String("");
		}
		return result.toString();
	}


	@Exported
	public Object resolveValue(String expression)
	{
		if (data == null)
		{
			return null;
		}
		if (data instanceof Evaluator)
		{
			// Evaluator is checked before EvaluatorHolder, so data implementing both is evaluated
			// directly rather than through its holder.
			return ((Evaluator) data).evaluate(keys[2], expression.split(""));
		}
		if (data instanceof EvaluatorHolder)
		{
			return ((EvaluatorHolder) data).getEvaluator().evaluate(keys[5], expression.split(""));
		}


		return Cache.lookup(expression, data);
	}


	@Exported
	public Object queryValue(String expression)
	{
		if (data == null)
		{
			return null;
		}
		if (data instanceof Evaluator)
		{
			return ((Evaluator) data).evaluate(keys[1], expression.split(""));
		}
		if (data instanceof EvaluatorHolder)
		{
			return ((EvaluatorHolder) data).getEvaluator().evaluate(keys[3], expression.split(""));
		}


		return Cache.lookup(expression, data);
	}

	
	/**
	 * Stays null until the first child is added, so getChildren can return null and callers must
	 * check for it.
	 */
	private ArrayList<TreeNode10> children;

	/*
	 * Gets node's children in the form of an arraylist 
	 */
	public ArrayList<TreeNode10> getChildren()
	{
		return children;
	}


	/*
	 * Set's node's data to specified value.
	 */
	public void setData(SceneNode3 data)
	{
		this.data = data;
	}


	private TreeNode10 parent;
	public void setParent(TreeNode10 parent)
	{
		this.parent = parent;
	}


	public TreeNode10 getParent()
	{
		return parent;
	}


	/**
	 * Every field except the owning tree starts null; data and parent are set later through their
	 * setters.
	 */
	public TreeNode10(NodeTree2 tree)
	{
		data = null;
		children = null;
		parent = null;
		this.tree = tree;
	}


	public void addChild(SceneNode3 node)
	{
		TreeNode10 child = new TreeNode10(this.tree);
		child.setData(node);
		this.addChildNode(child);
	}


	public void addChildNode(TreeNode10 child)
	{
		// The only place children becomes non-null.
		if (children == null)
		{
			children = new ArrayList<TreeNode10>();
		}


		children.add(child);
		// The parent link is what removeNode uses to reach the list to remove from.
		child.setParent(this);
	}


	public boolean isLeaf()
	{
		// A list emptied by removals also counts as a leaf.
		if ((children != null) && children.size() > 0)
		{
			return false;
		}
		return true;
	}


	public TreeNode10 findNode(SceneNode3 source) {

		TreeNode10 child;

		if (children == null)
		{
			return null;
		}

		// match immediate children first
		for (TreeNode10 item : children)
		{
			// child whose data is the source node
			if (item.getData() == source)
			{
				// Payloads are compared by reference, so an equal but distinct SceneNode3 does not
				// match.
				return item;
			}
		}


		// feed query into children if node is a parent
		for (TreeNode10 item : children)
		{
			child = item.findNode(source);
			if (child != null)
			{
				return item;
			}
		}

		return null;
	}


	public void removeNode(SceneNode3 node)
	{
		if (children == null)
		{
			return;
		}

		TreeNode10 result = findNode(node);
		if (result != null)
		{
			TreeNode10 parent = result.getParent();
			// A match without a parent link cannot be detached, so the call ends with no change.
			if ((parent == null) || (parent.getChildren() == null))
			{
				return;
			}

			// Removes the match from its parent's list only; the removed node keeps its own parent
			// reference and subtree.
			parent.getChildren().remove(result);
		}
	}


	@Override
	public SceneNode toSnapshot(boolean full) {

		SceneNode result = new SceneNode();
		result.setOwner(new NodeData(this));


		if (children != null)
		{
			for (TreeElement item : children)
			{
				try
				{
					// Children are snapshotted with full set to false, so size() runs only for the
					// outermost call; a child that throws is logged and skipped while its siblings
					// are still added.
					result.addChild(item.toSnapshot(false));
				} catch (Exception e)
				{
					Log.logger.error(keys[4]);
					Log.logger.error(Log.formatException(e));
					continue;
				}
			}
		}


		if (full)
		{
			result.size();
		}

		return result;
	}


	/**
	 * Assigned once by the static block below with six slots, indexed by the value methods and the
	 * snapshot error log.
	 */
	private static final String[] keys;
	static {
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\f';
		int pos = -1;
		outer:
		while (true) {
		    if (encoded.isEmpty()) { keys = decoded; break; } // the table is empty: the strings stay unset
			int seed = 69;
			pos++;
			String part = encoded.substring(pos, pos + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				// the first character is decoded before the length is checked
				do {
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 120;
							break;
						case 1:
							mask = 88;
							break;
						case 2:
							mask = 13;
							break;
						case 3:
							mask = 120;
							break;
						case 4:
							mask = 46;
							break;
						case 5:
							mask = 43;
							break;
						default:
							mask = 122;
							break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ mask));
					index++;
				} while (index < charCount);
				String value = new String(chars).intern();
				switch (mode)
				{
					case 0:
						decoded[count++] = value;
						if ((pos += partLength) < encodedLength)
						{
							partLength = encoded.charAt(pos);
							break;
						}
						keys = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += partLength) < encodedLength)
						{
							partLength = encoded.charAt(pos);
							continue outer;
						}
						// continue with the second encoded table
						encoded = "";
						encodedLength = encoded.length();
						partLength = '\'';
						pos = -1;
						break;
				}
				seed = 37;
				pos++;
				part = encoded.substring(pos, pos + partLength);
				mode = 0;
			}
		}

	}


}
