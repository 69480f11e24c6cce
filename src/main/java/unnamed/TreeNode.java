/*
 * Wraps a Document3 model that is loaded lazily, and links the node to a parent and a
 * copy-on-write list of child TreeNodes. Model data is exposed as text, paths and named values.
 * Every model accessor goes through getModel, which caches the model in content and fetches it
 * again by nodeId after clearContent. Path methods recurse up the parent chain, while findById,
 * findByModel and removeAllChildren recurse down the children. buildTree turns the node into a
 * SceneNode, first from the model's own child nodes, then from child TreeNodes with non-containers
 * placed before containers.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TreeNode implements ItemProvider, Evaluator, ActionHandler, TreeElement
{
	
	private static final String EMPTY = "";
	
	private TreeUtils	tree;
	
	/**
	 * Cached model; null means it has not been loaded yet or was cleared, and getModel then looks
	 * it up again by nodeId.
	 */
	private Document3 content = null;
	
	/**
	 * Copy-on-write, so the loops in removeAllChildren and buildTree iterate a snapshot even while
	 * entries are removed from the list.
	 */
	private final List<TreeNode> children;
	
	private TreeNode	parent;
	
	/**
	 * Stays -1 when the node is built without a model; buildTree then skips the model's own child
	 * nodes.
	 */
	private long nodeId = -1;
	
	public void clearContent()
	{
		// The next getModel call fetches the model again through ContextFinder.
		this.content = null;
	}
	
	public TreeUtils getTree() {
		return tree;
	}
	
	public List<Node7> getEntries()
	{
		// Reads the content field directly rather than calling getModel, so this returns null
		// until the model has been loaded.
		if(content != null) {
			return content.getChildNodes();
		}
		else {
			return null;
		}
	}
	
	@Exported
	public String getTitle()
	{
		return this.getKind();
	}
	
	@Exported
	public String getDisplayText()
	{
		Document3 nd 	= getModel();
		if(nd == null)
			return "";
		return nd.getName();
		
	}
	
	public String getLabel()
	{
		Document3 nd 	= getModel();
		if(nd == null)
			return "";
		return nd.getTypeName();
	}
	
	public Object getProperty(String name)
	{
		Document3 nd 	= getModel();
		if(nd == null)
			return null;
		return Cache.resolve(name,nd);
	}
	
	public Object getPropertyText(String name)
	{
		// A null property yields an empty string; any other value yields its toString().
		Object v = getProperty(name);
		if(v == null)
			return new String("");
		return v.toString();
	}

	public String getSummary()
	{
		return getRawText();
		
	}
	
	public String getKind()
	{
		return strings[7];
	}
	
	public String getContentText()
	{
		Document3 que 	= getModel();
		String text 	= "";
		if(que != null)
			text = que.getTextValue();
		return  text;
	}
	
	/**
	 * Recurses to the root, so the result is every ancestor's text from the root down, followed by
	 * this node's own text, joined with EMPTY.
	 */
	public String getPath()
	{
		Document3 que 	= getModel();
		
		String text 	= "";
		if(que != null)
			text 		= que.getTextValue();
		
		if(this.parent == null)
			return text;
		
		return this.parent.getPath() + EMPTY + text;
		
		
	}
	
	/**
	 * Stops at start, which is included, or at the root if start is not an ancestor, so an
	 * unrelated start gives the same result as getPath.
	 */
	public String getPathFrom(TreeNode start)
	{
		Document3 que 	= getModel();
		
		String text 	= "";
		if(que != null)
			text 		= que.getTextValue();
		
		if(this == start)
			return text;
		if(this.parent == null)
			return text;
		
		return this.parent.getPathFrom(start) + EMPTY + text;
	}
	
	/**
	 * Each level copies its parent's list into a new one and appends its own text. For example,
	 * with start as this node's parent, the result is [start's text, own text].
	 */
	public List<String> getPathParts(TreeNode start)
	{
		List<String> parts;
		
		Document3 que 	= getModel();
		
		String text 	= "";
		if(que != null)
			text 		= que.getTextValue();
		
		if(this == start || this.parent == null)
		{
			parts 	= new ArrayList<String>();
			parts.add(text);
		}
		else 
		{
			List<String> mother = this.parent.getPathParts(start);
			
			parts 	= new ArrayList<String>();
			parts.addAll(mother);
			
			parts.add(text);
		}
		
		if(Flags.isDebugEnabled()) 
		{
			TreeUtils.verify(new String[2]);
		}
		
		return parts;
	}
	
	/**
	 * Stops below the tree's root, so the root's text is never included and a top-level node
	 * returns only its own text; tree must be non-null.
	 */
	public String getLocalPath()
	{
		Document3 que 	= getModel();
		
		String text 	= "";
		if(que != null)
			text 		= que.getTextValue();
		
		if(this.parent == tree.getRoot() || this.parent == null)
			return text;
		
		return this.parent.getLocalPath() + EMPTY + text;
	}
	
	public String getIdString()
	{
		
		// nodeId is cast to int, so ids outside the int range wrap; a node without a model
		// contributes "-1".
		String text 	= "" + ((int)nodeId);
		
		if(this.parent == null)
			return text;
		
		return this.parent.getIdString() + EMPTY + text;
	}
	
	/*
	 *	Resolves a named value of this node; unknown names yield an empty string
	 */
	
	@Override
	public Object invoke(String name,String... args) 
	{
		
		// Names are checked in this fixed order and the first match wins; args may be empty but
		// must not be null for the branches that read it.
		if(name.equals(strings[3]))
			return getDisplayText();
		
		if(name.equals(strings[2]))
			return getLabel();
		
		// An optional first argument names the attribute; without one, a default entry from the
		// table is used.
		if(name.equals(strings[6]))
			return getAttributeValue(args.length > 0 ? args[0] : strings[25]);
		
		if(name.equals(strings[19]))
			return getId();
		
		if(name.equals(strings[18]))
			return getDescription();
		
		if(name.equals(strings[16]))
			return getKind();
		
		// These recognized names always answer with an empty string.
		if(name.equals(strings[11])
				|| name.equals(strings[14])
				|| name.equals(strings[1])
				|| name.equals(strings[0])
				|| name.equals(strings[21])
				|| name.equals(strings[10]))
			return "";
		
		if(name.equals(strings[20]))
			return getRawText();
		
		// Uses the content field, not getModel, so the model must already be loaded.
		if(name.equals(strings[23]))
			return content.getState();
		
		if(name.equals(strings[24]))
			return getAttributeText(args.length > 0 ? args[0] : strings[15]);
		
		if(name.equals(strings[12]))
			return getSummary();
		
		if(name.equals(strings[5]))
			return getTitle();
		
		// The first argument is the expression and the remaining ones are passed on as its
		// arguments; with no arguments the name falls through to the fallback below.
		if((name.equals(strings[4]) || name.equals(strings[22])) && args.length > 0)
			return evaluate(args[0], java.util.Arrays.copyOfRange(args, 1, args.length));
		
		// With the feature flag on, an unknown name is logged and answered with a marker around
		// it; otherwise the result is an empty string.
		if (FeatureFlags.isEnabled()) {
			Log.logger.warn(strings[17] + name + strings[26]);
			return strings[9] + name + strings[8];
		}
		return "";
	}
	
	public String getAttributeValue(String name)
	{
		Document3 nd 	= getModel();
		return nd == null ? "" : nd.readAttribute(name);
	}
	
	public String getAttributeText(String name)
	{
		Document3 nd 	= getModel();
		return nd == null ? "" : nd.readAttributeText(name);
	}
	
	public String getDescription()
	{
		Document3 nd     	= getModel();
		if(nd != null)
			return nd.getDescriptionText();
		else
			return "";
	}
	
	public String getRawText()
	{
		Document3 nd = getModel();
		if(nd != null)
			return nd.getTextValue();
		else
			return "";
	}
	
	/**
	 * Unlike getMetadataText, this returns null rather than an empty string when there is no
	 * model.
	 */
	public Object getMetadata(String name)
	{
		Document3 que 	= getModel();
		if(que == null)
			return null;
		
		MetadataStorage meta 	= que.getMetadataStore();
		return meta.lookup(name);
	}
	
	public String getMetadataText(String name)
	{
		Document3 que 	= getModel();
		if(que == null)
			return "";
		
		MetadataStorage meta 	= que.getMetadataStore();
		return meta.lookupText(name);
	}
	
	public boolean isLeaf()
	{
		// The constructor always creates the list, so the null check matters only in principle.
		if(children != null && children.size() > 0)
			return false;
		return true;
	}
	
	public long getId()
	{
		return this.nodeId;
	}
	
	public TreeNode getParentNode()
	{
		return this.parent;
	}
	
	public Library getContext() {
		return tree.getLibrary();
	}
	
	
	public List<TreeNode> getChildNodes()
	{
		// Returns the live list; adding to it directly does not set the child's parent.
		return this.children;
	}
	
	public void setParentNode(TreeNode parent)
	{
		this.parent = parent;
	}
	
	
	/*
	 *	Loads the model lazily by the node id when it is not cached
	 */
	
	public Document3 getModel()
	{
		
		
		if(content == null)
		{
			// If no FilteredDocuments is found or it lacks this id, content stays null and the
			// next call tries the lookup again.
			FilteredDocuments ctx 	= ContextFinder.find(this);
			content			= ctx != null ? ctx.getFiltered().get(this.nodeId) : null;
		}
		
		
		return content;
	}
	
	
	public TreeNode(TreeUtils tree,Document3 nd)
	{
		String[] flags 	= TreeUtils.getFlags();
		this.children 	= new CopyOnWriteArrayList<TreeNode>();
		this.parent 	= null;
		this.tree		= tree;
		this.content 	= nd;
		// The id is taken from the model once, here; it stays -1 when nd is null.
		this.nodeId 	= nd != null ? nd.getNodeId() : -1;
		
		// The freeze assertion runs only when TreeUtils supplies flags.
		if(flags != null) 
		{
			Flags.assertTrue(!Flags.isFrozen());
			
		}
	}
	
	
	
	
	
	public void removeChild(TreeNode target)
	{
		if(target == null)
			return;
		if(this.children == null)
			return;
		this.children.remove(target);
	}
	
	
	public void detachChild(TreeNode target)
	{
		removeChild(target);
		// With both flags true, removeAllChildren removes every child at every level, so the
		// detached subtree is emptied.
		target.removeAllChildren(true,true);
	}
	
	
	
	@Deprecated 
	public void removeAllChildren(boolean exceptVisible, boolean clearUpHidden)
	{
		// In visible mode, a child is removed if clearUpHidden is set, it has no model, or it is
		// neither visible nor a container; the method recurses into every child either way.
		// Otherwise, only children whose model has flag 3 are removed and recursed into.
		if(CollectionUtil.isEmpty(children))
		{
			return;
		}
		
		List<TreeNode> toRemove 	= new ArrayList<TreeNode>();
		
		for(TreeNode child : children)
		{
			Document3 cnd 	= child.getModel();
			
			if(exceptVisible)
			{
				if( clearUpHidden || (cnd == null || !(cnd.isVisible() || cnd.isContainer())))
				{
					toRemove.add(child);
				}
				
				child.removeAllChildren(exceptVisible, clearUpHidden);
				
				continue;
				
			}
					
			// This branch calls the model without a null check, so here every child is expected to
			// have a model.
			if(cnd.hasFlag(3)) 
			{
				toRemove.add(child);
				child.removeAllChildren(exceptVisible, clearUpHidden);
			}
		}
		
		// Removals are applied after the scan, so the scan decides from the full list.
		for(TreeNode del : toRemove)
		{
			children.remove(del);
		}
		
	}
	
	public void addChild(TreeNode child)
	{
		this.children.add(child);
		child.setParentNode(this);
		
	}
	
	public void propagateChange(AppState aev, boolean includeSub)
	{
		// At the root, the event is forwarded to the node found by its key and the root itself
		// never propagates; includeSub is passed on unchanged.
		if(this == tree.getRoot() && children != null)
		{
			TreeNode sub 	= tree.findNode(aev.getNodeKey());
			if(sub != null && sub != this)
				sub.propagateChange(aev,includeSub);
			return;
		}
		
		if(includeSub)
		{
			this.tree.propagate(this,aev);
		}
	
	}
	
	public void insertChild(int index, TreeNode child)
	{
		// index must lie in 0..size, otherwise the list throws IndexOutOfBoundsException.
		this.children.add(index,child);
		child.setParentNode(this);
		
	}
	
	
	
	
	/**
	 * Depth-first pre-order search of the descendants only; this node's own id is never compared.
	 */
	public TreeNode findById(long id)
	{
		if(CollectionUtil.isEmpty(children))
		{
			return null;
		}
		
		for(TreeNode child : children)
		{
			if(child.getId() == id)
				return child;
			
			TreeNode rec = child.findById(id);
			if(rec != null)
				return rec;

		}
		
		return null;
		
	}
	
	/*
	 *	Search for the TreeNode holding the given model
	 */
	
	public TreeNode findByModel(Document3 nd)
	{
		if(nd == null)
			return null;
		
		if(CollectionUtil.isEmpty(children))
		{
			return null;
		}
		
		for(TreeNode child : children)
		{
			// Compares by identity, and calling getModel may load the model of every child that is
			// visited.
			if(child.getModel() == nd)
				return child;
			
			TreeNode rec = child.findByModel(nd);
			if(rec != null)
				return rec;

		}
		
		return null;
		
	}
	
	@Override
	public ArrayList<MenuEntry> getChildrenFor(MenuContext aev)
	{
		return new ArrayList<MenuEntry>();
	}
	
	
	@Override
	public SceneNode buildTree(boolean root)
	{
		
		SceneNode sn = new SceneNode();
	
		sn.setOwner(new NodeData(this));
	
		Document3 nd 							= getModel();
		
		if(nd != null)
		{
			List<Node7> cons = nd.getChildNodes();
			// Model child nodes are added only when the node has a real id.
			if(cons != null && nodeId != -1)
			{
				for(Node7 con : cons)
				{
					// Each child is built in its own try, so a failing child is logged and the
					// rest are still added.
					try
					{
						SceneNode c = con.buildTree(false);
						sn.addChild(c);
						
					}
					catch(Exception e)
					{
						Log.logger.error(strings[13]);
						Log.logger.error(Log.describe(e));
					}
				}
			}
		}


		if(children != null)
		{
			// Example: children [A(container), B, C(container), D] are built in the order B, D, A,
			// C; the relative order within each group is kept.
			List<TreeNode> withoutContainers 			= new ArrayList<TreeNode>();
			List<TreeNode> containers 					= new ArrayList<TreeNode>();
			List<TreeNode> all 							= new ArrayList<TreeNode>();
			
			for(TreeNode child : children)
			{
				Document3 childcontent 							= child.getModel();

				if(childcontent != null && childcontent.isContainer())
					containers.add(child);
				else
				withoutContainers.add(child);

			}

			all.addAll(withoutContainers);
			all.addAll(containers);
			for(TreeNode child : all)
			{
				
				try
				{
					SceneNode c = child.buildTree(false);
					sn.addChild(c);
				}
				catch(Exception e)
				{
					Log.logger.error(strings[27]);
					Log.logger.error(Log.describe(e));
				}		
			}
		}
		
		if(root)
			sn.size();
		
		return sn;
	}
	
	
	@Override
	public boolean isCompatibleWith(TreeElement node)
	{
		
		// A null node fails both instanceof checks and gives false.
		if(node instanceof ElementBuilder || node instanceof AppState)
			return true;
		return false;
	}
	
	
	private static final String[] strings;
	
	/*
	 *	Decodes the string table used by this class
	 */
	static
	{
		// Each chunk is XORed character by character with key^mask, where the mask cycles by index
		// mod 7, then interned into the next slot. After a chunk, the next chunk length is read
		// from the character at offset. When the first block is used up, the loop switches once to
		// a second block with key 114 and length 8. Slots that are never filled stay null.
		String[] decoded 		= new String[28];
		int index 				= 0;
		String packed 			= "";
		int packedLength 		= packed.length();
		int chunkLength 		= 14;
		int offset 				= -1;
		int key 				= 64;
		boolean secondBlock 	= false;
		
		while (!packed.isEmpty()) // the table is empty: the strings stay unset
		{
			offset++;
			char[] chars 		= packed.substring(offset, offset + chunkLength).toCharArray();
			
			int i = 0;
			do
			{
				int mask;
				switch(i % 7) {
					case 0: mask = 119; break;
					case 1: mask = 48; break;
					case 2: mask = 23; break;
					case 3: mask = 60; break;
					case 4: mask = 54; break;
					case 5: mask = 105; break;
					default: mask = 95; break;
				}
				chars[i] 		= (char)(chars[i] ^ (key ^ mask));
				i++;
			}
			while(i < chars.length);
			
			decoded[index++] 	= new String(chars).intern();
			
			offset += chunkLength;
			if(offset < packedLength)
			{
				chunkLength 	= packed.charAt(offset);
				continue;
			}
			
			if(secondBlock)
				break;
			
			packed 				= "";
			packedLength 		= packed.length();
			chunkLength 		= 8;
			offset 				= -1;
			key 				= 114;
			secondBlock 		= true;
		}
		
		strings = decoded;
	}

}
