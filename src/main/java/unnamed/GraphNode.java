package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A node of the octree that {@link Graph} lays over its cells: the cube it spans, its children by octant
 * (see {@link Feed}), and, at the deepest level, the graph cells ({@link Node5}) whose centres lie in it, by key.
 * The graph makes its nodes through {@link #factory()}, attaches itself to each, and links them into the tree.
 */
public class GraphNode extends OctreeNode {

	/**
	 * Keyed by cell key, so a cell whose key is already present replaces the earlier one.
	 */
	private final Map<String, Node5> cells = new HashMap<>();
	private Graph graph;
	private GraphNode parentNode;
	private byte index;

	public GraphNode(BoundingBox2 bounds) {
		super(bounds);
	}

	public static Function<BoundingBox2, GraphNode> factory() {
		return GraphNode::new;
	}

	/** Makes the node part of the given graph's tree. */
	public void attach(Graph graph) {
		this.graph = graph;
	}

	public Graph getGraph() {
		return graph;
	}

	/** The cells kept at this node, by key. */
	public Map<String, Node5> getCells() {
		return cells;
	}

	public void addCell(Node5 cell) {
		cells.put(cell.getKey(), cell);
	}

	/** The cube of the given octant of this node. */
	public BoundingBox2 childBounds(int octant) {
		return Feed.octantBounds(getBounds(), octant);
	}

	/** Links a node of this graph's tree in as the child at the given octant. */
	public void setChild(byte octant, Feed child) {
		// The child must be a GraphNode. Anything else throws ClassCastException.
		GraphNode node = (GraphNode) child;
		// Parent and octant are set before the node is linked in.
		node.setParent(this);
		node.setIndex(octant);
		setChild((int) octant, node);
	}

	@Override
	public GraphNode getParent() {
		return parentNode;
	}

	public void setParent(GraphNode parent) {
		this.parentNode = parent;
	}

	/** The octant this node takes in its parent (0 for the root). */
	public byte getIndex() {
		return index;
	}

	public void setIndex(byte index) {
		this.index = index;
	}

	@Override
	public int getDepth() {
		// Walks to the root on every call, so the cost grows with depth.
		return parentNode == null ? 0 : parentNode.getDepth() + 1;
	}

	/** Starts the node afresh: no children and no cells. */
	public void initialize() {
		// Only children and cells are dropped. Graph, parent and octant stay.
		children = null;
		cells.clear();
	}
}
