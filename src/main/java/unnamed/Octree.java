/*
 * Keeps a cube, given by its origin corner and edge length, as a tree of named octant nodes that
 * is split `depth` times. `insertPoint` starts at the root and halves the cell at each level. At
 * each level it picks an octant name by comparing the point's offset with the half size, then
 * finds or creates the child with that name and moves the cell origin into that octant. At the
 * last level it sets that octant's bit in the reached node through `markOctant`. `countVoxels` and
 * `getCornerPoints` hand the work to the root, and `insertPointsFrom` feeds another tree's points
 * back through `insertPoint`.
 */
package unnamed;

import geom.FloatPoint3;
import java.util.ArrayList;

public class Octree 
{
	/**
	 * Created by the constructor with an empty child list; `insertPoint` hangs new children under
	 * it.
	 */
	public OctreeNode root = null;
	/**
	 * The number of halvings. At 0, `insertPoint` never sets an index, so it marks nothing yet
	 * still returns true.
	 */
	public short depth = 0;
	public float[] origin = new float[3];
	
	public float size = 0.0f;
	/**
	 * `parseIndex` parses each of the first three characters of this as an integer. It throws when
	 * the path has fewer than three characters or a non-digit among them.
	 */
	public String path = null;
	public Object data = null;
	
	final private static String[] keys;
	
	static
	{
		// the octant names are stored XOR-encoded as length-prefixed segments in two packed blobs
		final String[] table = new String[8];
		int count = 0;
		final String[] blobs = { "", "" };
		for (int blob = 0; blob < blobs.length; ++blob)
		{
			final String packed = blobs[blob];
			final int seed = blob == 0 ? 47 : 58;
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
							mask = 59;
							break;
						case 1:
							mask = 78;
							break;
						case 2:
							mask = 123;
							break;
						case 3:
							mask = 125;
							break;
						case 4:
							mask = 105;
							break;
						case 5:
							mask = 6;
							break;
						default:
							mask = 19;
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
	
	/**
	 * `loc` needs at least three entries; all values are narrowed to float.
	 */
	public Octree(double[] loc, double spacing, final short dep)
	{	
		super();
		
		this.root = new OctreeNode();
		this.root.children = new ArrayList<OctreeNode>();
		
		this.origin[0] = (float) loc[0];
		this.origin[1] = (float) loc[1];
		this.origin[2] = (float) loc[2];
		this.size = (float) spacing; 
		this.depth = dep;
	}
	
	public int[] parseIndex()
	{
		if (this.path == null)
		{
			return null;
		}
		
		final String[] parts = this.path.split("");
		
		final int ix = Integer.parseInt(parts[0]);
		final int iy = Integer.parseInt(parts[1]);
		final int iz = Integer.parseInt(parts[2]);

		return new int[] { ix, iy, iz };
	}
	
	/**
	 * Bounds are half-open on each axis. With origin 0 and size 8, x = 0 is inside and x = 8 is
	 * outside.
	 */
	public boolean containsPoint(double x, double y, double z) {
		final float rx = (float) (x - this.origin[0]);
		final float ry = (float) (y - this.origin[1]); 
		final float rz = (float) (z - this.origin[2]); 

		if (rx < 0 || rx >= this.size)
		{
			return false;
		}

		if (ry < 0 || ry >= this.size)
		{
			return false;
		}

		if (rz < 0 || rz >= this.size)
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Returns false without changing the tree when the point lies outside the cube, and true
	 * otherwise.
	 */
	public boolean insertPoint(double x, double y, double z) 
	{
		final float rx = (float) (x - this.origin[0]);
		final float ry = (float) (y - this.origin[1]); 
		final float rz = (float) (z - this.origin[2]); 

		if (rx < 0 || rx >= this.size)
		{
			return false;
		}

		if (ry < 0 || ry >= this.size)
		{
			return false;
		}

		if (rz < 0 || rz >= this.size)
		{
			return false;
		}

		OctreeNode pNode = this.root;
		float xx = this.origin[0];
		float yy = this.origin[1];
		float zz = this.origin[2];
		float cell = this.size;
		
		String index = null;
		// Each pass halves the cell: with size 8 and depth 3 the half sizes are 4, 2 and 1.
		for (int i = 0; i < this.depth; ++i)
		{
			final float size = 0.5f * cell;
			
			index = "" +
				(((float) (x - xx) < size) ? "" : "") + 
				(((float) (y - yy) < size) ? "" : "") + 
				(((float) (z - zz) < size) ? "" : "");
				
			// Only the levels before the last one descend; the last index names an octant inside
			// `pNode` and is marked after the loop.
			if (i < this.depth - 1)
			{
				OctreeNode child = null;
				// Linear search by name, so repeated inserts reuse the existing node and each name
				// appears once per parent.
				for (OctreeNode node : pNode.children)
				{
					if (node.name.equals(index))
					{
						child = node;
						break;
					}
				}
				
				if (child == null)
				{
					child = new OctreeNode();
					child.children = new ArrayList<OctreeNode>();
					child.name = index;
					
					pNode.children.add(child);
				}
				
				pNode = child;
				
				// move the cell origin into the chosen octant
				if (index.equals(keys[6])) {
					xx += size;
				}
				else if (index.equals(keys[1]))
				{
					xx += size;
					yy += size;
				}
				else if (index.equals(keys[2]))
				{
					yy += size;
				}
				else if (index.equals(keys[4]))
				{
					yy += size;
					zz += size;
				}
				else if (index.equals(keys[5]))
				{
					zz += size;
				}
				else if (index.equals(keys[3]))
				{
					xx += size; zz += size;
				}
				else if (index.equals(keys[0]))
				{
					xx += size; yy += size; zz += size;
				}
				else if (index.equals(keys[7]))
				{
					// no offset
				}
			}
			cell = size;
		}
		
		// `index` stays null when `depth` is 0 or less, which skips marking.
		if (index != null && pNode != null)
		{
			pNode.markOctant(index);
		}
		
		return true;
	}
	
	public int countVoxels()
	{
		if (this.root == null)
		{
			return 0;
		}
		
		return this.root.countVoxels();
	}
	
	/**
	 * Also returns null when no leaf has any octant bit set, since `collectCornerPoints` then
	 * builds no list.
	 */
	public ArrayList<FloatPoint3> getCornerPoints()
	{
		if (this.root == null)
		{
			return null;
		}
		
		final ArrayList<FloatPoint3> coords = this.root.collectCornerPoints(this.origin[0], this.origin[1], this.origin[2], this.size);
		
		return coords;
	}
	
	public void insertPointsFrom(Octree ro)
	{
		// Points that fall outside this tree's cube are dropped by `insertPoint`; a null list
		// means there is nothing to insert.
		final ArrayList<FloatPoint3> coords = ro.getCornerPoints();
		if (coords == null)
		{
			return;
		}
		
		for (FloatPoint3 pointf : coords)
		{
			this.insertPoint(pointf.x, pointf.y, pointf.z);
		}
	}
	
}
