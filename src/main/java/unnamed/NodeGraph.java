/*
 * Builds a one-level tree from a document's visible features and links as mutual neighbors every
 * pair of nodes whose scaled bounds intersect. The constructor makes a featureless root, attaches
 * one child per visible feature, then calls linkNodes. linkNodes caches the flattened descendant
 * list in nodes, rebuilds every neighbor list, and sets linked only when some node carries a
 * feature.
 */
package unnamed;

import java.util.ArrayList;

public class NodeGraph
{
	private Campaign owner = null;
	private TreeNode5 root = null;

	private boolean linked = false;
	private double tolerance = 1.0;

	private PropertyBag attributes = new PropertyBag();
	private ArrayList<TreeNode5> nodes = null;

	public PropertyBag getAttributes()
	{
		return this.attributes;
	}

	public ArrayList<TreeNode5> getNodes()
	{
		return this.nodes;
	}

	public boolean isLinked()
	{
		return this.linked;
	}

	public TreeNode5 getRoot()
	{
		return this.root;
	}

	public Campaign getOwner()
	{
		return this.owner;
	}

	public NodeGraph(Campaign owner, Document3 document)
	{
		super();

		this.root = new TreeNode5(this, null);
		this.owner = owner;

		if (document != null)
		{
			// Invisible features get no node, so they never take part in neighbor linking.
			document.forEach((Node7 feature) ->
			{
				if (feature.isVisible() == false)
				{
					return;
				}
				TreeNode5 child = new TreeNode5((NodeGraph) null,
						feature);
				child.setName(feature.getName());
				child.setTree(this);
				this.getRoot().addChild(child);
			});
		}

		// Linking must follow attaching all children, because linkNodes reads the descendant list
		// once and works only on that snapshot.
		this.linkNodes();

		if (Flags4.isDebug())
		{
			NodeGraph.setGuard(new String[5]);
		}
	}

	public boolean isUnlinked()
	{
		return linked == false;
	}

	public void linkNodes()
	{
		try
		{
			// linked is reset first, so a graph whose nodes all lack features, or that has no
			// nodes, reports unlinked.
			this.linked = false;
			this.nodes = this.root.getAllDescendants();
			if (nodes == null)
			{
				return;
			}
			for (TreeNode5 node : nodes)
			{
				if (node.getFeature() != null)
				{
					linked = true;
				}
				// Clearing before pairing drops links from any earlier call, so linkNodes can be
				// run again after the tree changes.
				node.clearNeighbors();
			}

			int node_count = nodes.size();
			// Each unordered pair is tested once, since index_y starts after index, and the link
			// is added both ways; 4 nodes give 6 overlap checks.
			for (int index = 0; index < (node_count - 1); index++)
			{
				TreeNode5 this_node = nodes.get(index);
				for (int index_y = index + 1; index_y < node_count; index_y++)
				{
					TreeNode5 that_node = nodes.get(index_y);

					if (this_node.overlaps(that_node, tolerance))
					{
						this_node.addNeighbor(that_node);
						that_node.addNeighbor(this_node);
					}
				}
			}

		}
		catch (Exception e)
		{
			// Any exception stops linking where it occurred and is only logged at debug level, not
			// rethrown.
			AppLog.logger.debug(AppLog.stackTraceOf(e));
		}
	}

	private static String[] guard;
	static
	{
		if (NodeGraph.getGuard() == null)
		{
			NodeGraph.setGuard(new String[5]);
		}
	}

	public static void setGuard(String[] value)
	{
		NodeGraph.guard = value;
	}

	public static String[] getGuard()
	{
		return NodeGraph.guard;
	}
}
