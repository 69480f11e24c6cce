package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import javafx.util.Pair;

/** The envelope of a chain of circles: the cylinder axis from its first to its last circle and its mean radius. */
class ClusterMapTest {

	private static FittedCircle circleAt(double z) {
		Transform plane = new Transform();
		plane.setOrigin(new DoublePoint3(0, 0, z));
		List<PointState> points = new ArrayList<>();
		List<Integer> indices = new ArrayList<>();
		for (int i = 0; i < 24; i++) {
			double a = 2 * Math.PI * i / 24, r = i % 2 == 0 ? 0.98 : 1.02;
			points.add(new Point2D2(r * Math.cos(a), r * Math.sin(a)));
			indices.add(i);
		}
		return CircleDetector.fitCircle(points, indices, plane, 1, 0.1, 5);
	}

	@Test
	void envelopeSpansTheChainWithTheMeanRadius() {
		List<FittedCircle> chain = List.of(circleAt(0), circleAt(1), circleAt(2), circleAt(3));
		Pair<DoublePoint3[], Double> envelope = ClusterMap.computeEnvelope(chain);
		DoublePoint3[] axis = envelope.getKey();
		assertEquals(3, axis[0].distance(axis[1]), 1e-9);
		assertEquals(0, Math.min(axis[0].z, axis[1].z), 1e-9);
		assertEquals(0, axis[0].x, 1e-9);
		assertEquals(1, envelope.getValue(), 1e-6);
		assertNull(ClusterMap.computeEnvelope(chain.subList(0, 1)));
	}
}
