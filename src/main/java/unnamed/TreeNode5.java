/*
 * Tree node that may wrap a feature and holds its own attributes, display fields, and links to a
 * parent, children and neighbors. addChild keeps the parent and child links in step, and
 * getAllDescendants flattens the subtree for NodeGraph to pair. overlaps decides neighbor links by
 * intersecting both features' bounds after scaling. The children and neighbor lists are created on
 * first add, so their getters return null until then.
 */
package unnamed;

import geom.DoublePoint3;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreeNode5
{
	private Node7 feature = null;
	private PropertyBag attributes = new PropertyBag();

	private String name = null;
	private String parentName = null;

	private NodeGraph tree = null;
	private TreeNode5 parent = null;
	private List<TreeNode5> children = null;
	private List<TreeNode5> neighbors = null;

	private String label = "";
	private String description = "";
	private int count = 0;
	private Date timestamp = null;

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String value)
	{
		this.label = value;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String value)
	{
		this.description = value;
	}

	public int getCount()
	{
		return this.count;
	}

	public void setCount(int value)
	{
		this.count = value;
	}

	public Date getTimestamp()
	{
		return this.timestamp;
	}

	public String formatTimestamp(String pattern)
	{
		// A missing timestamp yields an empty string without calling the formatter.
		if (this.timestamp == null)
		{
			return "";
		}
		return DateUtils.formatDateWith(this.timestamp, pattern);
	}

	public void setTimestamp(Date value)
	{
		this.timestamp = value;
	}

	public PropertyBag getAttributes()
	{
		return this.attributes;
	}

	public Object getAttribute(String name)
	{
		return this.attributes.getObject(name);
	}

	public String getAttributeText(String name)
	{
		return this.attributes.getValue(name);
	}

	public Node7 getFeature()
	{
		return this.feature;
	}

	public NodeGraph getTree()
	{
		return this.tree;
	}

	public List<TreeNode5> getNeighbors()
	{
		return this.neighbors;
	}

	public void setTree(NodeGraph value)
	{
		this.tree = value;
	}

	/**
	 * Joins the names of all ancestors and this node; nodes without a name
	 * are skipped.
	 */
	public String getPath()
	{
		if (this.parent == null)
		{
			if (this.name == null)
			{
				return "";
			}
			return this.name;
		}
		// Names are joined with no separator: root "A", child with a null name and grandchild "C"
		// give "AC".
		if (this.name != null && !this.name.equals(""))
		{
			return this.parent.getPath() + "" + this.name;
		}
		return this.parent.getPath();
	}

	public String getParentName()
	{
		return this.parentName;
	}

	public String getName()
	{
		return this.name;
	}

	public TreeNode5 getParent()
	{
		return this.parent;
	}

	public List<TreeNode5> getChildren()
	{
		return this.children;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void setParentName(String value)
	{
		this.parentName = value;
	}

	public void setParent(TreeNode5 value)
	{
		this.parent = value;
		// parentName is copied at attach time and is not updated if the parent is renamed later; a
		// null parent throws here.
		this.parentName = value.getName();
	}

	/**
	 * Null is ignored, but duplicates are not checked, so adding the same child twice lists it
	 * twice.
	 */
	public void addChild(TreeNode5 value)
	{
		if (value == null)
		{
			return;
		}
		if (children == null)
		{
			children = new ArrayList<TreeNode5>();
		}
		children.add(value);
		value.setParent(this);
	}

	public void addNeighbor(TreeNode5 value)
	{
		if (value == null)
		{
			return;
		}
		if (neighbors == null)
		{
			neighbors = new ArrayList<TreeNode5>();
		}
		// Repeated links are ignored, so a neighbor appears at most once.
		if (neighbors.contains(value) == false)
		{
			neighbors.add(value);
		}
	}

	public void clearNeighbors()
	{
		// The list is set to null rather than emptied, so after linking a node with no overlaps
		// returns null from getNeighbors.
		this.neighbors = null;
	}

	public TreeNode5(NodeGraph tree, Node7 feature)
	{
		super();

		this.tree = tree;
		this.feature = feature;

		if (NodeGraph.getGuard() == null)
		{
			Flags4.setDebug(!Flags4.isDebug());
		}
	}

	/**
	 * Pre-order: each child is followed by its whole subtree. A leaf gives an empty list, not
	 * null.
	 */
	public List<TreeNode5> getDescendants()
	{
		List<TreeNode5> descendants = new ArrayList<TreeNode5>();
		if (children == null)
		{
			return descendants;
		}
		for (TreeNode5 child : children)
		{
			descendants.add(child);
			List<TreeNode5> childs = child.getDescendants();
			if (childs != null)
			{
				descendants.addAll(childs);
			}
		}
		return descendants;
	}

	public boolean accepts(DoublePoint3 point)
	{
		// A featureless node, such as the graph's root, accepts no point.
		if (feature == null)
		{
			return false;
		}
		return feature.accepts(point);
	}

	public boolean overlaps(TreeNode5 other, double tolerance)
	{
		// A missing feature or invalid bounds on either side means no overlap.
		if (feature == null)
		{
			return false;
		}
		if (other == null)
		{
			return false;
		}
		Node7 that = other.getFeature();
		if (that == null)
		{
			return false;
		}
		BoundingBox2 that_bounds = that.getBounds();
		if (BoundingBox2.isValid(that_bounds) == false)
		{
			return false;
		}
		// New boxes built from the bounds are scaled, so the boxes returned by getBounds are not
		// scaled. Both sides use the same factor, half the tolerance: 0.5 with NodeGraph's default
		// of 1.0.
		BoundingBox2 that_bounds_temp = new BoundingBox2(that_bounds);
		that_bounds_temp.scale(0.5 * tolerance);
		BoundingBox2 this_bounds = feature.getBounds();
		if (BoundingBox2.isValid(this_bounds) == false)
		{
			return false;
		}
		BoundingBox2 this_bounds_temp = new BoundingBox2(this_bounds);
		this_bounds_temp.scale(0.5 * tolerance);
		return this_bounds_temp.intersects(that_bounds_temp);
	}

	public ArrayList<TreeNode5> getAllDescendants()
	{
		ArrayList<TreeNode5> nodes = new ArrayList<TreeNode5>();

		if (this.children != null)
		{
			for (TreeNode5 node : this.children)
			{
				nodes.add(node);
			}
		}

		// Unlike getDescendants, all direct children come first, then each child's own descendants
		// in turn: root with children A(A1) and B gives A, B, A1.
		if (this.children != null)
		{
			for (TreeNode5 node : children)
			{
				ArrayList<TreeNode5> descendants = node
						.getAllDescendants();
				if (descendants != null)
				{
					nodes.addAll(descendants);
				}
			}
		}

		return nodes;
	}
}
