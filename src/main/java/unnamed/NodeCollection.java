package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The octree nodes a region query collects (CachedShape.collectWithin adds each node that meets the volumes). */
public class NodeCollection {

	/**
	 * Handed out as is, so callers see the nodes the query adds later.
	 */
	private final List<CachedShape> nodes = new ArrayList<>();

	/** @return the collected nodes, in the order they were found; the query adds to this list */
	public List<CachedShape> getNodes() {
		return nodes;
	}
}
