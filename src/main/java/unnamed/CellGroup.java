package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A connected region of graph cells found by region growing. */
public class CellGroup {
	private final Graph graph;
	/**
	 * Kept in the order added; adding a cell twice lists it twice.
	 */
	private final List<Node5> members = new ArrayList<>();

	public CellGroup(Graph graph) {
		this.graph = graph;
	}

	public Graph getGraph() {
		return graph;
	}

	public List<Node5> getMembers() {
		// The live list, not a copy.
		return members;
	}

	public void addMember(Node5 cell) {
		members.add(cell);
	}

	public void addMembers(List<Node5> cells) {
		members.addAll(cells);
	}

	/** The points of all member cells. */
	public List<PointState> getPoints() {
		// A new list each call, the points in member order.
		List<PointState> points = new ArrayList<>();
		for (Node5 c : members)
			points.addAll(c.getPoints());
		return points;
	}

	/** The number of points in all member cells. */
	public int getPointCount() {
		int n = 0;
		for (Node5 c : members)
			n += c.getPointCount();
		return n;
	}
}
