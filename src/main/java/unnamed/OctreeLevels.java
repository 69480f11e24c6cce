package unnamed;

/**
 * The levels of the octree of a shown cloud ({@link Item3#getLevels()}): the size and level of its root node and its
 * deepest level. A search picks the level whose nodes fit its radius.
 */
public class OctreeLevels {

	private final double rootSize;
	private final int rootLevel;
	private final int deepestLevel;

	public OctreeLevels(double rootSize, int rootLevel, int deepestLevel) {
		this.rootSize = rootSize;
		this.rootLevel = rootLevel;
		this.deepestLevel = deepestLevel;
	}

	/** The first level whose nodes are no bigger than the given size, but no deeper than the tree goes. */
	public int levelFor(double size) {
		// Capped at the deepest level so a small size never asks for a level the tree doesn't
		// have; there is no cap toward the root.
		return Math.min(rootLevel + Surface.depthFor(size, rootSize), deepestLevel);
	}
}
