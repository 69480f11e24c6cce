/*
 * Tests ClusterMap's envelope of a chain of fitted circles and the LayoutBuilder search that
 * builds a map from cylinder points. A helper fits a noisy unit circle in a plane at a given
 * height, and the second test samples a thin cylinder densely.
 */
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
			// Radii alternate between 0.98 and 1.02 around 24 evenly spaced angles, so the fit
			// should land on radius 1.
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
		// Circles at z 0, 1, 2 and 3 give axis ends 3 apart, one end at height 0 and no x offset.
		assertEquals(3, axis[0].distance(axis[1]), 1e-9);
		assertEquals(0, Math.min(axis[0].z, axis[1].z), 1e-9);
		assertEquals(0, axis[0].x, 1e-9);
		assertEquals(1, envelope.getValue(), 1e-6);
		// A chain of one circle has no axis, so the envelope is null.
		assertNull(ClusterMap.computeEnvelope(chain.subList(0, 1)));
	}

	/** A cylinder of radius 0.2 along z, cut into bins 0.1 deep: one circle per bin, at the bin's depth. */
	@Test
	void theSearchFindsTheCirclesOfACylinderBinByBin() {
		List<PointState> points = new ArrayList<>();
		for (int k = 0; k < 110; k++)
			for (int i = 0; i < 40; i++) {
				MutableBasePoint p = new MutableBasePoint();
				double a = 2 * Math.PI * i / 40 + 0.1 * k, r = 0.2 + 0.001 * ((i + k) % 3 - 1);
				// There are 110 layers 0.01 apart starting at 0.005, spanning z 0.005 to 1.095.
				// Each layer is turned 0.1 radian further, and radii vary by 0.001 either way.
				p.setPosition((float) (r * Math.cos(a)), (float) (r * Math.sin(a)), (float) (0.005 + 0.01 * k));
				points.add(p);
			}
		ClusterMap map = LayoutBuilder.createClusterMap(new Transform(), 1, 1, points, "c", 1, 0.1, 0.3, null, false,
				null, 0.1, 0.02);
		List<FittedCircle> members = map.getMembers();
		assertEquals(Config.minChainCount, members.size());
		for (int bin = 0; bin < members.size(); bin++)
			assertEquals(0.1 * bin, members.get(bin).getZ(), 1e-6);
		assertEquals(0.2, map.getResult().getValue(), 0.02);
	}
}
