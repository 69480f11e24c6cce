/*
 * Fills a cell graph of cell size 1 with points along x at y = z = 0.5: two points in each of
 * cells 0 to 4, and one far off at 10.5. It then checks the cell count, a radius query, and the
 * connected region grown from cell 0, with and without a filter.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/** The spatial cell graph: insert points, cells within a radius, connected regions. */
class GraphTest {

	private static PointState at(double x) {
		MutableBasePoint p = new MutableBasePoint();
		p.setPosition((float) x, 0.5f, 0.5f);
		return p;
	}

	@Test
	void growsTheConnectedRegionOfARowOfCells() {
		List<PointState> points = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			// Two points per unit cell, at x = i + 0.25 and x = i + 0.75.
			points.add(at(i + 0.25));
			points.add(at(i + 0.75));
		}
		points.add(at(10.5));
		Graph graph = new Graph(100, 1.0, null);
		graph.addAll(points);
		// Five cells of two points each, plus the lone cell at 10.5.
		assertEquals(6, graph.getCellCount());

		List<Node5> near = graph.cellsWithinRadius(0.5, 0.5, 0.5, 1.0);
		// Radius 1 around (0.5, 0.5, 0.5) finds two cells, each holding two points.
		assertEquals(2, near.size());
		assertTrue(near.stream().allMatch(cell -> cell.getPointCount() == 2));

		// A point at 0.5 falls into the cell already holding 0.25 and 0.75, and insert returns
		// that cell.
		Node5 origin = graph.insert(at(0.5));
		List<Node5> region = graph.findConnected(origin, null, new AtomicBoolean(false));
		// The five cells touch in a row while the one at 10.5 stands apart, so the region has five
		// cells, each listed once.
		assertEquals(5, region.size());
		assertEquals(5, new HashSet<>(region).size());
		// The filter admits only the origin, so the region stops there.
		assertEquals(1, graph.findConnected(origin, cell -> cell == origin, new AtomicBoolean(false)).size());
	}
}
