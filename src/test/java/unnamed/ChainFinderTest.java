package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.FloatVector3;

/** The axis of a chain of detected circles (one cylinder), as the cluster map and the layout builder fit it. */
class ChainFinderTest {

	@Test
	void fitsTheAxisThroughCircleCentresFromFirstToLast() {
		// centres of slices of a tilted pipe: origin (1, 2, 3), direction (2, -1, 2)/3, a little noise across it
		List<DoublePoint3> centres = new ArrayList<>();
		// t runs from 5 down to 0, so the first centre is the far end; the wobble flips sign each
		// step.
		for (int i = 10; i >= 0; i--) {
			double t = i * 0.5;
			double wobble = (i % 2 == 0 ? 1 : -1) * 0.01;
			centres.add(new DoublePoint3(1 + t * 2 / 3 + wobble, 2 - t / 3 + wobble, 3 + t * 2 / 3 - wobble / 2));
		}
		Transform axis = ChainFinder.fitTransform(centres);
		assertNotNull(axis);
		FloatVector3 z = axis.getZAxis();
		// the first centre is the far end, so the axis points back towards the origin
		assertEquals(-2 / 3.0, z.x, 1e-3);
		assertEquals(1 / 3.0, z.y, 1e-3);
		assertEquals(-2 / 3.0, z.z, 1e-3);
		DoublePoint3 origin = axis.getOrigin();
		// The origin is the middle of the chain, t = 2.5: x = 1 + 2.5 * 2/3, about 2.67, and y = 2
		// - 2.5/3, about 1.17.
		assertEquals(1 + 2.5 * 2 / 3, origin.x, 1e-2);
		assertEquals(2 - 2.5 / 3, origin.y, 1e-2);
		// a centre on the line lies on the axis: no offset across it
		assertEquals(0, axis.localX(centres.get(5)), 2e-2);
		assertEquals(0, axis.localY(centres.get(5)), 2e-2);
	}

	@Test
	void givesNoAxisForASingleOrRepeatedCentre() {
		assertNull(ChainFinder.fitTransform(List.of(new DoublePoint3(1, 1, 1))));
		assertNull(ChainFinder.fitTransform(List.of(new DoublePoint3(1, 1, 1), new DoublePoint3(1, 1, 1))));
		assertNull(ChainFinder.combine(null));
	}

	@Test
	void measuresDistancesFromTheCylinderAroundTheAxisEnds() {
		DoublePoint3 start = new DoublePoint3(0, 0, 0);
		DoublePoint3 end = new DoublePoint3(0, 0, 10);
		// (3, 0, 5) lies 3 from the axis, so 1 outside the radius of 2.
		assertEquals(1.0, LineDistance.signedDistance(new DoublePoint3(3, 0, 5), start, end, 2.0), 1e-12);
		assertEquals(-2.0, LineDistance.signedDistance(new DoublePoint3(0, 0, 20), start, end, 2.0), 1e-12);
		// When start equals end, the distance is from that point: sqrt(3² + 4²) = 5, less a radius
		// of 0.
		assertEquals(5.0, LineDistance.signedDistance(new DoublePoint3(3, 4, 0), start, start, 0.0), 1e-12);
	}
}
