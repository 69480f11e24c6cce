/*
 * Keeps a tree of TreeNodeWrapper objects built from SceneNode4 items and tells registered
 * NodeListener objects when dialog events change it. The constructor and the start and stop events
 * rebuild the whole tree through setNodes, the filter event adds one root child, and the reset
 * event removes one. Refresh, validate and error events only notify. Each notifying handler builds
 * an EventObject holding this model and a source read from the dialog event under keys from a
 * static string table, then calls one listener method on every registered listener. A static
 * counter, set to 70 during class initialization, decides what getOffset returns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class TreeModel implements MREventListener
{
	private PropertyBag attributes = new PropertyBag();
	
	public PropertyBag getAttributes()
	{
		return this.attributes;
	}
	
	
	/**
	 * Listeners live in a Swing EventListenerList under the NodeListener type.
	 */
	private final EventListenerList listeners = new EventListenerList();
	
	/**
	 * The root wraps no node; each list item becomes one direct child of it, and setNodes replaces
	 * it entirely.
	 */
	protected TreeNodeWrapper root = null;
	
	protected AppContext3 model;
	protected ChoiceSource owner;
	
	
	public AppContext3 getModel()
	{
		return this.model;
	}
	
	
	public ChoiceSource getOwner()
	{
		return this.owner;
	}
	

	public TreeModel(ChoiceSource owner, AppContext3 model, List<SceneNode4> items)
	{
		super();
		
		// Read before any counter change: 108 when the counter is 0, otherwise 0; class
		// initialization sets 70, so the first construction normally sees 0.
		int offset = getOffset();
		
		this.owner = null;
		
		this.owner = owner;

		this.model = model;
		
		this.setNodes(items);
		
		// The counter becomes offset + 1, that is 1 after a counter of 70 or 109 after a counter
		// of 0; either way getOffset returns 0 afterwards.
		if (Flags4.cI())
		{
			setCounter(offset + 1);
		}
	}
	
	
	public void addListener(NodeListener listener)
	{
		// Duplicates are checked by instance, so adding one listener twice registers it once,
		// while equal but distinct objects are both added.
		NodeListener[] arr = this.listeners.getListeners(NodeListener.class);
		
		boolean found = false;
		
		for (int i = 0; i < arr.length; i++)
		{
			if (arr[i] == listener)
			{
				found = true;
				break;
			}
		}
		
		if (!found)
		{
			this.listeners.add(NodeListener.class, listener);
		}
	}
	
	
	public void removeListener(NodeListener listener)
	{
		this.listeners.remove(NodeListener.class, listener);
	}
	
	
	public NodeListener[] getListeners()
	{
		return this.listeners.getListeners(NodeListener.class);
	}
	
	
	public SceneNode toTree()
	{
		// Root is set during construction by setNodes, so this is usable right after the
		// constructor; the root call passes toplevel true.
		SceneNode res = this.root.toElement(true);
		
		return res;
	}
	
	
	public void setNodes(List<SceneNode4> nodes)
	{
		// With a null list the tree is an empty root whose child list stays null, so it reports
		// itself as a leaf.
		this.root = new TreeNodeWrapper(this);
		
		this.root.setNode(null);
		
		if (nodes != null)
		{
			// Items become root children in the list's iteration order.
			for (Iterator<SceneNode4> it = nodes.iterator(); it.hasNext(); )
			{
				SceneNode4 item = it.next();
				
				TreeNodeWrapper child = new TreeNodeWrapper(this);
				
				child.setNode(item);
				
				this.root.addChild(child);
			}
		}
		
		return;
	}
	
	
	@Override
	public void onStart(DialogEvent params)
	{
		ChoiceSource src = (ChoiceSource) params.a(strings[7]);
		
		ArrayList<SceneNode4> nodes = (ArrayList<SceneNode4>) params.a(strings[6]);
		
		// Without a node list the tree is left alone and no listener hears anything.
		if (nodes == null)
		{
			return;
		}
		
		this.setNodes(nodes);
		
		// The event is built only when at least one listener is registered.
		if ( (this.getListeners() != null) &&
			(this.getListeners().length > 0) )
		{
			EventObject e = new EventObject();
			
			e.a(strings[0], this);
			e.a(strings[7], src);
			
			// getListeners hands back a new array, so listeners added or removed during delivery
			// do not affect this round.
			for (NodeListener listener : this.getListeners())
			{
				listener.nodeInserted(e);
			}
		}
			
		return;
	}
	
	@Override
	public void onRefresh(DialogEvent params)
	{
		// Tree left unchanged; the value under index 3 is copied from the dialog event into the
		// listener event.
		ChoiceSource owner = (ChoiceSource) params.a(strings[7]);
		
		if ( (this.getListeners() != null) &&
			(this.getListeners().length > 0) )
		{
			EventObject e = new EventObject();
			
			e.a(strings[0], this);
			e.a(strings[7], owner);
			
			e.a(strings[3], params.a(strings[3]));
			
			for (NodeListener listener : this.getListeners())
			{
				listener.nodeRemoved(e);
			}
		}
		
		return;
	}
	
	
	/**
	 * This and the other handlers whose bodies only return ignore their event.
	 */
	@Override
	public void onPause(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onResume(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onSave(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onValidate(DialogEvent params)
	{
		// The source is read under index 5 and the model stored under index 2, unlike the other
		// handlers, which use 7 and 0.
		ChoiceSource src = (ChoiceSource) params.a(strings[5]);
		
		if ( (this.getListeners() != null) &&
			(this.getListeners().length > 0) )
		{
			EventObject e = new EventObject();
			
			e.a(strings[2], this);
			e.a(strings[7], src);
			
			for (NodeListener listener : this.getListeners())
			{
				listener.nodeInserted(e);
			}
		}
		
		return;
	}
	
	@Override
	public void onExpand(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onCollapse(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onSort(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onReset(DialogEvent params)
	{
		ChoiceSource src = (ChoiceSource) params.a(strings[7]);
		
		SceneNode4 target = (SceneNode4) params.a(strings[1]);
		
		if (target == null)
		{
			return;
		}
		
		// The root child holding target, directly or anywhere in its subtree, is dropped together
		// with that whole subtree.
		this.root.removeChild(target);
		
		if ( (this.getListeners() != null) &&
			(this.getListeners().length > 0) )
		{
			EventObject e = new EventObject();
			
			e.a(strings[0], this);
			e.a(strings[7], src);
			
			e.a(strings[3], params.a(strings[3]));
			
			for (NodeListener listener : this.getListeners())
			{
				// Listeners hear this removal as nodeChanged.
				listener.nodeChanged(e);
			}
		}
		
		return;
	}
	
	@Override
	public void onOpen(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onMove(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onChange(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onStop(DialogEvent params)
	{
		ChoiceSource src = (ChoiceSource) params.a(strings[7]);
		
		// Same flow as onStart except that the node list is read under index 4 instead of 6.
		ArrayList<SceneNode4> nodes = (ArrayList<SceneNode4>) params.a(strings[4]);
		
		if (nodes == null)
		{
			return;
		}
		
		this.setNodes(nodes);
		
		if ( (this.getListeners() != null) &&
			(this.getListeners().length > 0) )
		{
			EventObject e = new EventObject();
			
			e.a(strings[0], this);
			e.a(strings[7], src);
			
			for (NodeListener listener : this.getListeners())
			{
				listener.nodeInserted(e);
			}
		}
		
		return;
	}
	
	@Override
	public void onSelect(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onDeselect(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onAdd(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onFilter(DialogEvent params)
	{
		ChoiceSource src = (ChoiceSource) params.a(strings[7]);
		
		SceneNode4 node = (SceneNode4) params.a(strings[3]);
		
		if (node == null)
		{
			return;
		}
		
		// Appended as the root's last child with no duplicate check, so the same node filtered
		// twice gets two wrappers.
		this.root.addChildNode(node);
		
		if ( (this.getListeners() != null) &&
			(this.getListeners().length > 0) )
		{
			EventObject e = new EventObject();
			
			e.a(strings[0], this);
			e.a(strings[7], src);
			
			// The copied value is the same node just added to the tree.
			e.a(strings[3], params.a(strings[3]));
			
			for (NodeListener listener : this.getListeners())
			{
				listener.nodeAdded(e);
			}
		}
		
		return;
	}
	
	@Override
	public void onRemove(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onRename(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onLoad(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onClose(DialogEvent params)
	{
		return;
	}
	
	@Override
	public void onError(DialogEvent params)
	{
		ChoiceSource src = (ChoiceSource) params.a(strings[7]);
		
		if ( (this.getListeners() != null) &&
			(this.getListeners().length > 0) )
		{
			EventObject e = new EventObject();
			
			e.a(strings[0], this);
			e.a(strings[7], src);
			
			for (NodeListener listener : this.getListeners())
			{
				// The tree is unchanged; listeners are told its structure changed.
				listener.nodeStructureChanged(e);
			}
		}
		
		return;
	}
	
	
	private static final String[] strings;
	
	static
	{
		// Runs before the string table is filled, so getOffset returns 0 from here on unless
		// setCounter(0) is called.
		setCounter(70);
		
		String[] values = new String[8];
		int index = 0;
		String packed = "";
		int length = "".length();
		int segmentLength = 9;
		int offset = -1;
		int seed = 13;
		boolean second = false;
		
		// two packed blocks, each segment after the first preceded by its length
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
						mask = 69;
						break;
					case 1:
						mask = 127;
						break;
					case 2:
						mask = 98;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 13;
						break;
					case 5:
						mask = 126;
						break;
					default:
						mask = 107;
						break;
				}
				// seed is 13 for the first block and 90 for the second; mask cycles with the
				// position mod 7.
				chars[i] = (char) ( chars[i] ^ ( seed ^ mask ) );
			}
			
			values[index++] = new String(chars).intern();
			
			if ((offset += segmentLength) < length)
			{
				segmentLength = packed.charAt(offset);
				continue;
			}
			
			// After the first block runs out, the second block is loaded once; running out of the
			// second ends the loop.
			if (second)
			{
				break;
			}
			
			packed = "";
			length = "".length();
			segmentLength = 22;
			offset = -1;
			seed = 90;
			second = true;
		}
		
		strings = values;
	}
	
	
	/**
	 * Shared by every TreeModel instance and changed by each constructor when Flags4.cI() holds.
	 */
	private static int counter;
	
	public static void setCounter(int counter)
	{
		TreeModel.counter = counter;
	}
	
	public static int getCounter()
	{
		return TreeModel.counter;
	}
	
	public static int getOffset()
	{
		// Only a counter of exactly 0 gives 108; any other value, negative included, gives 0.
		return (getCounter() == 0) ? 108 : 0;
	}
	
}
