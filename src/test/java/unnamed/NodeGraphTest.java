package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import geom.DoublePoint3;

import org.junit.jupiter.api.Test;

/** The rule items of a document are linked to the ones whose boxes lie within the tolerance; hidden ones are left out. */
class NodeGraphTest {

	private static SphereObject sphere(Document3 doc, double x, boolean visible) {
		SphereObject s = new SphereObject(null, null);
		// With size 1 each box reaches 1 to either side of its centre: [-1,1] at 0 and [1.8,3.8]
		// at 2.8.
		s.setSize(1.0, false);
		s.moveTo(new DoublePoint3(x, 0, 0));
		s.recomputeBounds();
		s.setVisible(visible);
		doc.attach(s, false);
		return s;
	}

	@Test
	void linksItemsWhoseBoxesLieWithinTheTolerance() {
		Document3 doc = new Document3();
		sphere(doc, 0, true);
		sphere(doc, 2.8, true); // boxes 0.8 apart: within the tolerance of 1
		// Its box [9,11] starts 5.2 past the second box, beyond the tolerance.
		sphere(doc, 10, true);
		// This sphere is hidden, so it is left out even though it overlaps the first one.
		sphere(doc, 0.5, false);

		NodeGraph graph = new NodeGraph(null, doc);
		List<TreeNode5> nodes = graph.getNodes();
		assertEquals(3, nodes.size());
		assertTrue(graph.isLinked());
		assertEquals(List.of(nodes.get(1)), nodes.get(0).getNeighbors());
		assertEquals(List.of(nodes.get(0)), nodes.get(1).getNeighbors());
		// An item without neighbours reports null, not an empty list.
		assertNull(nodes.get(2).getNeighbors(), "no neighbour");
	}
}
