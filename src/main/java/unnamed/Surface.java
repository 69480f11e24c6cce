package unnamed;

/**
 * A tree that divides space into octants around a model (the mesh octree SurfaceTree, the point grid Graph): it makes
 * its nodes, holds the root node that spans the whole tree and the campaign it belongs to. The two trees name the
 * same steps differently (getRoot/getRootNode, getObserver/getStyle,
 * setObserver/setStyle, getTolerance/getResolution); each name
 * falls through to the other, so an implementation overrides one of each pair.
 */
public interface Surface {

	/** Makes a node of this tree for the given bounds (not yet linked into the tree). */
	Object createNode(BoundingBox2 bounds);

	/** The node that spans the whole tree. */
	default Object getRoot() {
		// Falls through to getRootNode and back, so an implementation that overrides neither
		// recurses until the stack overflows.
		return getRootNode();
	}

	default Object getRootNode() {
		return getRoot();
	}

	/** The campaign this tree belongs to. */
	default Campaign getObserver() {
		return getStyle();
	}

	default Campaign getStyle() {
		return getObserver();
	}

	default void setObserver(Campaign campaign) {
		setStyle(campaign);
	}

	default void setStyle(Campaign campaign) {
		setObserver(campaign);
	}

	/** Puts the given node at the root of this tree (a tree takes its root once) and answers it. */
	default OctreeNode setRoot(OctreeNode node) {
		setRootNode(node);
		return node;
	}

	/** The same as {@link #setRoot(OctreeNode)}, for a tree that names its root by the node interface (the point graph). */
	default Feed setRootNode(Feed node) {
		// The node must be an OctreeNode, or the cast throws ClassCastException.
		return setRoot((OctreeNode) node);
	}

	/**
	 * The octree nodes at or below the given level whose box every filter region takes in (see
	 * {@link AbstractMapFeature#contains(BoundingBox2, Options2)}), walked from the root; a node's children are looked
	 * at only when the node itself passes.
	 */
	default java.util.List<Feed> findNodes(java.util.List<AbstractMapFeature> filters, int level) {
		java.util.List<Feed> found = new java.util.ArrayList<>();
		// A root that is missing or is not a Feed gives an empty list.
		Object root = getRootNode();
		if (root instanceof Feed)
			collectNodes((Feed) root, filters, level, found);
		return found;
	}

	private static void collectNodes(Feed node, java.util.List<AbstractMapFeature> filters, int level,
			java.util.List<Feed> found) {
		BoundingBox2 box = node.getBounds(true);
		// A null filter list or a null entry restricts nothing. One failing filter drops the node
		// and its whole subtree.
		if (filters != null)
			for (AbstractMapFeature filter : filters)
				if (filter != null && !filter.contains(box, null))
					return;
		// Nodes shallower than the level are not added, but their children are still searched.
		if (node.getLevel() >= level)
			found.add(node);
		// The eight octants are 0 to 7, and empty ones are null and skipped.
		for (int octant = 0; octant < 8; octant++) {
			Feed child = node.getChild(octant);
			if (child != null)
				collectNodes(child, filters, level, found);
		}
	}

	/** Brings the tree up to date with what it was built from; a tree that is built once has nothing to do. */
	default void refresh() {
	}

	/** The name the tree is shown under, null when it has none of its own. */
	default String getDisplayName() {
		return null;
	}

	/** A longer text about the tree, null when it has none. */
	default String getDescription() {
		return null;
	}

	/** Whether the tree changed since it was built (trees that are only rebuilt, never edited, answer false). */
	default boolean isModified() {
		return false;
	}

	/** The view the tree is best looked at from, null when it has none. */
	default ViewDescriptor getViewDescriptor() {
		return null;
	}

	/** The records the tree keeps inside the query's region, none unless the tree keeps records. */
	default java.util.Collection<DataRecord> findRecords(RecordQuery query) {
		return java.util.Collections.emptyList();
	}

	/** The size that the tree works to: the mesh tree's distance tolerance, the point grid's resolution. */
	default double getTolerance() {
		return getResolution();
	}

	default double getResolution() {
		return getTolerance();
	}

	/**
	 * The cube that the root node of a tree over the given bounds spans: centred on the bounds, as wide as their
	 * largest side and at least {@code size}.
	 *
	 * @return the cube, or null when the bounds hold nothing
	 */
	static BoundingBox2 rootBounds(BoundingBox2 bounds, double size) {
		if (!BoundingBox2.isValid(bounds)) {
			return null;
		}
		// Bounds of 4 by 2 by 1 centred at the origin with size 1 give half 2, a cube from -2 to
		// 2. With size 10 the cube runs from -5 to 5.
		double half = Math.max(bounds.getLargestSide(), size) / 2.0;
		geom.DoublePoint3 center = bounds.getCenter();
		BoundingBox2 cube = new BoundingBox2();
		cube.include(center.x - half, center.y - half, center.z - half);
		cube.include(center.x + half, center.y + half, center.z + half);
		return cube;
	}

	/**
	 * How many times the root's size must be halved until a node is no bigger than {@code size} (0 when the root is
	 * small enough already).
	 */
	static int depthFor(double size, double rootSize) {
		// The negated tests also catch NaN, so a NaN size or root size gives 0.
		if (!(size > 0.0) || !(rootSize > size)) {
			return 0;
		}
		// For root 10 and size 1, log2(10) is about 3.32, rounded up to 4: 10 / 16 = 0.625 is
		// within 1, while 10 / 8 is not.
		return (int) Math.ceil(Math.log(rootSize / size) / Math.log(2.0));
	}
}
