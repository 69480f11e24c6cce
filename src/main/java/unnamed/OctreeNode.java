package unnamed;

import geom.FloatPoint3;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class OctreeNode implements Feed
{
	
	public OctreeNode()
	{
		super();
		
		this.children = null;
	}
	
	public String name;
	public ArrayList<OctreeNode> children;
	public byte flags = 0;

	// the spatial nodes (samplers, cached shapes) also know their bounds, parent and depth
	private BoundingBox2 bounds;
	private OctreeNode parent;
	private int depth;

	public OctreeNode(BoundingBox2 bounds)
	{
		this();
		this.bounds = bounds;
	}

	public OctreeNode(OctreeNode parent)
	{
		this();
		this.parent = parent;
		this.depth = parent == null ? 0 : parent.depth + 1;
		if (parent != null)
		{
			if (parent.children == null)
				parent.children = new ArrayList<>(8);
			parent.children.add(this);
		}
	}

	public String getName()
	{
		return name;
	}

	public BoundingBox2 getBoundingBox()
	{
		return bounds;
	}

	public BoundingBox2 getBounds()
	{
		return getBoundingBox();
	}

	public void setBoundingBox(BoundingBox2 bounds)
	{
		this.bounds = bounds;
	}

	// the bounds this node samples from
	public BoundingBox2 getSource(boolean divide)
	{
		return getBoundingBox();
	}

	public OctreeNode getParent()
	{
		return parent;
	}

	public OctreeNode getChild(int octant)
	{
		return children == null || octant < 0 || octant >= children.size() ? null : children.get(octant);
	}

	/** Puts child at its octant (0..7) of this node. */
	public void setChild(int octant, OctreeNode child)
	{
		if (children == null)
			children = new ArrayList<>(8);
		while (children.size() <= octant)
			children.add(null);
		children.set(octant, child);
	}

	/** Makes the node a child of the parent (a root for null): its depth follows the parent's. */
	public void setParent(OctreeNode parent)
	{
		this.parent = parent;
		this.depth = parent == null ? 0 : parent.depth + 1;
	}

	/** Adds the node to the children (once) and makes this node its parent. */
	public void addChild(OctreeNode child)
	{
		if (children == null)
			children = new ArrayList<>(8);
		if (!children.contains(child))
			children.add(child);
		child.setParent(this);
	}

	// the state a tree keeps for the node (SurfaceTree's set/none flag), apart from the octant bits in flags
	private byte state;

	public byte getFlag()
	{
		return state;
	}

	public void setFlag(byte flag)
	{
		this.state = flag;
	}

	/** Sets the state of the node, with up also of its ancestors, with down also of its descendants. */
	public void updateFlag(byte flag, boolean up, boolean down)
	{
		this.state = flag;
		if (up)
			for (OctreeNode node = parent; node != null; node = node.parent)
				node.state = flag;
		if (down && children != null)
			for (OctreeNode child : children)
				if (child != null)
					child.updateFlag(flag, false, true);
	}

	public int getDepth()
	{
		return depth;
	}

	// the depth in the tree, as the octree walkers name it
	public int getLevel()
	{
		return getDepth();
	}

	// the bounds the node covers; a plain node keeps them in world coordinates either way
	public BoundingBox2 getBounds(boolean world)
	{
		return getBounds();
	}

	// the structure the node belongs to (the tree or index that made it), and the entities a spatial index keeps here
	private Object owner;
	private List<EntityFilter> entries;

	/** Makes the node part of the given tree or index. */
	public void setSurface(Object owner)
	{
		this.owner = owner;
	}

	/** The tree or index the node belongs to, or null. */
	public Object lookup()
	{
		return owner;
	}

	/** Keeps the entity (a scene item) at this node of a spatial index. */
	public void process(EntityFilter entity)
	{
		if (entries == null)
			entries = new ArrayList<>();
		entries.add(entity);
	}

	public int getEntryCount()
	{
		return entries == null ? 0 : entries.size();
	}

	public void forEachEntry(Consumer<EntityFilter> action)
	{
		if (entries != null)
			entries.forEach(action);
	}

	/** The box the node covers, in the world frame when world is set. */
	public BoundingBox2 getRegion(boolean world)
	{
		return getBounds(world);
	}

	/** Walks the node and its descendants depth first; the children of a node are walked only when the visitor accepts it. */
	public void visit(Predicate<OctreeNode> visitor)
	{
		if (!visitor.test(this) || children == null)
			return;
		for (OctreeNode child : new ArrayList<>(children))
			if (child != null)
				child.visit(visitor);
	}

	/** The node's name for messages. */
	public String describe()
	{
		return name != null ? name : getId();
	}

	// debug switches of the tree walkers, off unless set
	private static boolean strict;
	private static boolean shortCircuit;

	public static boolean isStrict()
	{
		return strict;
	}

	public static boolean isShortCircuit()
	{
		return shortCircuit;
	}
	
	public boolean isLeaf()
	{
		return (this.children == null || this.children.size() == 0);
	}
	
	static public boolean isBitSet(byte b, int bit) {
		return (byte) ((b >> bit) & 1) == 1 ? true : false;
	}
	
	// sets the occupancy bit of the octant named by index; unknown names set nothing
	public void markOctant(String index)
	{
		byte flag = 0;
		if (index.equals(keys[7]))
		{
			flag = -128;
		}
		else if (index.equals(keys[14]))
		{
			flag = 64;
		}
		else if (index.equals(keys[15]))
		{
			flag = 32;
		}
		else if (index.equals(keys[8]))
		{
			flag = 16;
		}
		else if (index.equals(keys[13]))
		{
			flag = 8;
		}
		else if (index.equals(keys[6]))
		{
			flag = 4;
		}
		else if (index.equals(keys[4]))
		{
			flag = 2;
		}
		else if (index.equals(keys[0]))
		{
			flag = 1;
		}
		this.flags |= flag;
	}
	
	final private static String[] keys;
	
	static
	{
		// the octant names are stored XOR-encoded as length-prefixed segments in two packed blobs
		final String[] table = new String[16];
		int count = 0;
		final String[] blobs = { "", "" };
		for (int blob = 0; blob < blobs.length; ++blob)
		{
			final String packed = blobs[blob];
			final int seed = blob == 0 ? 49 : 29;
			int length = 3;
			int pos = 0;
			while (!packed.isEmpty())
			{
				final char[] chars = packed.substring(pos, pos + length).toCharArray();
				for (int j = 0; j < chars.length; ++j)
				{
					int mask;
					switch (j % 7)
					{
						case 0:
							mask = 30;
							break;
						case 1:
							mask = 15;
							break;
						case 2:
							mask = 5;
							break;
						case 3:
							mask = 71;
							break;
						case 4:
							mask = 38;
							break;
						case 5:
							mask = 12;
							break;
						default:
							mask = 14;
							break;
					}
					chars[j] = (char) (chars[j] ^ (seed ^ mask));
				}
				table[count++] = new String(chars).intern();
				pos += length;
				if (pos >= packed.length())
				{
					break;
				}
				length = packed.charAt(pos);
				++pos;
			}
		}
		keys = table;
	}
	
	public ArrayList<FloatPoint3> collectCornerPoints(float ox, float oy, float oz, float cell)
	{
		ArrayList<FloatPoint3> ret = null;
		final float size = 0.5f * cell;
		
		if (!CollectionUtil.isEmpty(this.children))
		{
			for (OctreeNode node : children)
			{
				if (node == null)
					continue;
				float xx = ox;
				float yy = oy;
				float zz = oz;
				
				final String name = node.name;
				if (name.equals(keys[1]))
				{
					xx += size;
				}
				else if (name.equals(keys[12]))
				{
					xx += size;
					yy += size;
				}
				else if (name.equals(keys[11]))
				{
					yy += size;
				}
				else if (name.equals(keys[2]))
				{
					yy += size;
					zz += size;
				}
				else if (name.equals(keys[9]))
				{
					zz += size;
				}
				else if (name.equals(keys[3]))
				{
					xx += size;
					zz += size;
				}
				else if (name.equals(keys[5]))
				{
					xx += size;
					yy += size;
					zz += size;
				}
				else if (name.equals(keys[10]))
				{
					// no offset
				}
				
				final ArrayList<FloatPoint3> coords = node.collectCornerPoints(xx, yy, zz, size);
				if (coords != null)
				{
					if (ret == null)
					{
						ret = new ArrayList<FloatPoint3>();
					}
					ret.addAll(coords);
				}
			}
			
			return ret;
		}
		else
		{
			final float half = 0.5f * size;
			
			if (OctreeNode.isBitSet(this.flags, 0))
			{
				if (ret == null)
				{
					ret = new ArrayList<FloatPoint3>();
				}
				ret.add(new FloatPoint3(ox + size + half, oy + size + half, oz + size + half));
			}
			
			if (OctreeNode.isBitSet(this.flags, 1))
			{
				if (ret == null)
				{
					ret = new ArrayList<FloatPoint3>();
				}
				ret.add(new FloatPoint3(ox + size + half, oy + 0.0f + half, oz + size + half));
			}
			
			if (OctreeNode.isBitSet(this.flags, 2))
			{
				if (ret == null)
				{
					ret = new ArrayList<FloatPoint3>();
				}
				ret.add(new FloatPoint3(ox + 0.0f + half, oy + size + half, oz + size + half));
			}
			
			if (OctreeNode.isBitSet(this.flags, 3))
			{
				if (ret == null)
				{
					ret = new ArrayList<FloatPoint3>();
				}
				ret.add(new FloatPoint3(ox + 0.0f + half, oy + 0.0f + half, oz + size + half));
			}
			
			if (OctreeNode.isBitSet(this.flags, 4))
			{
				if (ret == null)
				{
					ret = new ArrayList<FloatPoint3>();
				}
				ret.add(new FloatPoint3(ox + size + half, oy + size + half, oz + 0.0f + half));
			}
			
			if (OctreeNode.isBitSet(this.flags, 5))
			{
				if (ret == null)
				{
					ret = new ArrayList<FloatPoint3>();
				}
				ret.add(new FloatPoint3(ox + size + half, oy + 0.0f + half, oz + 0.0f + half));
			}
			
			if (OctreeNode.isBitSet(this.flags, 6))
			{
				if (ret == null)
				{
					ret = new ArrayList<FloatPoint3>();
				}
				ret.add(new FloatPoint3(ox + 0.0f + half, oy + size + half, oz + 0.0f + half));
			}
			
			if (OctreeNode.isBitSet(this.flags, 7))
			{
				if (ret == null)
				{
					ret = new ArrayList<FloatPoint3>();
				}
				ret.add(new FloatPoint3(ox + 0.0f + half, oy + 0.0f + half, oz + 0.0f + half));
			}
			
			return ret;
		}
	}
	
	public int countVoxels()
	{
		int count = 0;
		if (!CollectionUtil.isEmpty(this.children))
		{
			for (OctreeNode node : children)
			{
				if (node != null)
					count += node.countVoxels();
			}
		}
		else
		{
			for (int i = 0; i < 8; ++i)
			{
				count += OctreeNode.isBitSet(this.flags, i) ? 1 : 0;
			}
		}
		
		return count;
	}
	
}
