package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of an octree over a point cloud as searches and samplers walk it: its children by octant, its bounds, its
 * level (depth below the root). Octant i of a node holds the half along x when bit 4 of i is set, along y for bit 2,
 * along z for bit 1 (the upper half where the bit is set).
 */
public interface Feed {

	/** The child in the given octant, or null. */
	Feed getChild(int octant);

	/** The node's box; in the world frame when world is set, else in the tree's own frame. */
	BoundingBox2 getBounds(boolean world);

	/** Depth of the node below the root (the root is level 0). */
	int getLevel();

	/** A name of the node for messages. */
	default String getId() {
		return getClass().getSimpleName() + "@" + getLevel();
	}

	/** The octant of a node's box that holds the point. */
	static int octantOf(double x, double y, double z, BoundingBox2 box) {
		geom.DoublePoint3 c = box.getCenter();
		// Points on a centre plane go to the upper half. In a box from 0 to 10 on each axis, the
		// point (5, 2, 7) lies in octant 4 | 0 | 1 = 5.
		return (x >= c.x ? 4 : 0) | (y >= c.y ? 2 : 0) | (z >= c.z ? 1 : 0);
	}

	/** The box of an octant of a node's box. */
	static BoundingBox2 octantBounds(BoundingBox2 box, int octant) {
		geom.DoublePoint3 min = box.getMin();
		geom.DoublePoint3 c = box.getCenter();
		geom.DoublePoint3 max = box.getMax();
		BoundingBox2 child = new BoundingBox2();
		// On each axis whose bit is set, the child runs from the centre to the max; otherwise it
		// runs from the min to the centre. Including these two corners sets that box.
		child.include((octant & 4) != 0 ? c.x : min.x, (octant & 2) != 0 ? c.y : min.y, (octant & 1) != 0 ? c.z : min.z);
		child.include((octant & 4) != 0 ? max.x : c.x, (octant & 2) != 0 ? max.y : c.y, (octant & 1) != 0 ? max.z : c.z);
		return child;
	}

	/**
	 * The path from the root to the node of the given depth that holds the point: 0 for the root, then the octant
	 * at each level. Null when the point lies outside the root's box.
	 */
	static List<Integer> indexPath(double x, double y, double z, BoundingBox2 rootBounds, int depth) {
		// An invalid root box gives null, just as a point outside it does.
		if (!BoundingBox2.isValid(rootBounds) || !rootBounds.contains(x, y, z))
			return null;
		List<Integer> path = new ArrayList<>();
		// The path always starts with 0 for the root, so it holds depth + 1 entries. A depth of 0
		// or less yields just [0].
		path.add(0);
		BoundingBox2 box = rootBounds;
		for (int level = 0; level < depth; level++) {
			int octant = octantOf(x, y, z, box);
			path.add(octant);
			box = octantBounds(box, octant);
		}
		return path;
	}
}
