/*
 * Wraps one SceneNode4 as a node of a TreeModel's tree, keeping a parent link and a child list
 * created on first use. addChild and addChildNode attach children and set their parent, while
 * findChild and removeChild search by node identity. toElement walks the children recursively to
 * build a SceneNode tree in which each element carries a NodeData for its wrapper. evaluate reads
 * named fields from the wrapped node the way ScriptExpression does for its interval.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;
import java.util.Iterator;

public class TreeNodeWrapper implements TreeElement
{

	private SceneNode4 node = null;
	
	private TreeModel tree;
	
	private TreeNodeWrapper parent;
	
	/**
	 * Null until the first addChild, so getChildren callers must handle null.
	 */
	private ArrayList<TreeNodeWrapper> children;
	

	public TreeModel getTree()
	{
		return this.tree;
	}
	
	
	@Exported
	public Object evaluate(String fieldName)
	{
		if (this.node == null)
		{
			return null;
		}
		
		if (this.node instanceof Evaluator)
		{
			// Field names are split into single characters, so "ab" is passed as {"a", "b"}.
			return ( (Evaluator) this.node ).a(strings[0], fieldName.split(""));
		}
		
		return Cache.a(fieldName, this.node);
	}
	
	
	@Exported
	public Object evaluateToString(String fieldName)
	{
		Object res = this.evaluate(fieldName);
		
		return res == null ? new String("") : res.toString();
	}
	
	
	public boolean isLeaf()
	{
		// A null list and an empty one both count as a leaf, for instance after the last child was
		// removed.
		if ( (this.children != null) && (this.children.size() > 0) )
		{
			return false;
		}
		else
		{
			return true;
		}
		
	}
	
	
	public TreeNodeWrapper getParent()
	{
		return this.parent;
	}
	
	
	public ArrayList<TreeNodeWrapper> getChildren()
	{
		// The live list is returned, so removeChild and other callers change this node's children
		// through it.
		return this.children;
	}
	
	
	public void setNode(SceneNode4 node)
	{
		this.node = node;
	}
	
	
	public void setParent(TreeNodeWrapper wrapper)
	{
		this.parent = wrapper;
	}
	
	
	public SceneNode4 getNode()
	{
		return this.node;
	}
	
	
	public TreeNodeWrapper(TreeModel tree)
	{
		super();
		
		this.node = null;
		this.children = null;
		this.parent = null;
		
		this.tree = tree;
	}
	
	
	public void addChildNode(SceneNode4 node)
	{
		// The new wrapper shares this wrapper's tree.
		TreeNodeWrapper child = new TreeNodeWrapper(this.tree);
		
		child.setNode(node);
		
		this.addChild(child);
		
		return;
	}
	
	
	public void addChild(TreeNodeWrapper child)
	{
		if (this.children == null)
		{
			this.children = new ArrayList<TreeNodeWrapper>();
		}
		
		this.children.add(child);
		
		// A child already under another parent also stays in that parent's list, since it is not
		// detached there.
		child.setParent(this);
	}
	
	
	public TreeNodeWrapper findChild(SceneNode4 node)
	{
		if (this.children == null)
		{
			return null;
		}
		
		for ( Iterator<TreeNodeWrapper> it = this.children.iterator(); it.hasNext(); )
		{
			TreeNodeWrapper item = it.next();
			
			// Compared by reference, not equals; a null argument matches a child whose node is
			// null.
			if (item.getNode() == node)
			{
				return item;
			}
			
		}
		
		// search the sub-trees; the direct child holding the match is returned
		for ( Iterator<TreeNodeWrapper> it = this.children.iterator(); it.hasNext(); )
		{
			TreeNodeWrapper item = it.next();
						
			TreeNodeWrapper target = item.findChild(node);
			
			if (target != null)
			{
				// The direct child is returned rather than the deeper match, so every non-null
				// result is a direct child of this wrapper.
				return item;
			}
			
		}
		
		return null;
	}
	
	
	public void removeChild(SceneNode4 node)
	{
		if (this.children == null)
		{
			return;
		}
		
		// Since findChild yields a direct child, parent is this wrapper, and a match deep inside
		// removes that child's whole branch; only the first match found goes.
		TreeNodeWrapper wrapper = this.findChild(node);
		
		if (wrapper != null)
		{
			TreeNodeWrapper subchild = wrapper;
			
			TreeNodeWrapper parent = subchild.getParent();
			
			if ( (parent != null) && (parent.getChildren() != null) )
			{
				// TreeNodeWrapper defines no equals here, so remove drops this very instance.
				parent.getChildren().remove(subchild);
			}
			
		}
		
	}
	
	
	@Override
	public SceneNode toElement(boolean toplevel)
	{
		SceneNode result = null;
		
		try
		{
			result = new SceneNode();
			
			// Each element holds a NodeData built over this wrapper, linking it back to the
			// wrapped node.
			NodeData data = new NodeData(this);
			
			result.setOwner(data);
			
			if (this.children != null)
			{
				for ( Iterator<TreeNodeWrapper> it = this.children.iterator(); it.hasNext(); )
				{
					TreeNodeWrapper item = it.next();
					
					try
					{
						TreeElement eu = item;
						
						// Children are converted with toplevel false, so only the outermost call
						// reaches the size call.
						SceneNode child = eu.toElement(false);
						
						result.addChild(child);
					}
					catch (Exception e)
					{
						// A failing child is logged and skipped; its siblings are still converted
						// and the parent is still returned.
						Log.v.error(strings[1]);
						
						Log.v.error(Log.a(e));
					}
					
				}
				
			}
			
			try
			{
				if (toplevel)
				{
					// Called on the top-level element only, with its result discarded; an
					// exception from it propagates to the caller.
					result.size();
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return result;
	}
	
	
	private static final String[] strings;
	
	static
	{
		String[] values = new String[2];
		int index = 0;
		String packed = "";
		int length = "".length();
		int segmentLength = 12;
		int offset = -1;
		
		// every segment after the first is preceded by its length
		while (!packed.isEmpty()) // the table is empty: the strings stay unset
		{
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 25;
						break;
					case 1:
						mask = 58;
						break;
					case 2:
						mask = 71;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 37;
						break;
					case 5:
						mask = 118;
						break;
					default:
						mask = 61;
						break;
				}
				// Each char is XORed with 125 ^ mask, where mask cycles with the position mod 7.
				chars[i] = (char) ( chars[i] ^ ( 125 ^ mask ) );
			}
			
			values[index++] = new String(chars).intern();
			
			if ((offset += segmentLength) >= length)
			{
				break;
			}
			segmentLength = packed.charAt(offset);
		}
		
		strings = values;
	}
	
}
