package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** A cut plane z=5 facing +z: the signed distance along its axis decides the side of points and boxes. */
class ImplicitRegionTest {

	@Test
	void pointsAndBoxesFallOnTheSideOfThePlane() {
		// The normal has length 2, yet the distances below are plain z - 5, so the normal is taken
		// as a unit vector.
		ImplicitRegion plane = new ImplicitRegion(new DoublePoint3(0, 0, 5), new DoubleVector3(0, 0, 2));
		assertEquals(4, plane.signedDistance(1, 0, 9), 1e-12);
		assertEquals(-4, plane.signedDistance(0, 1, 1), 1e-12);
		assertEquals(0, plane.signedDistance(1, 1, 5), 1e-12);
		// A box wholly above the plane is EXCLUDED, one wholly below is INCLUDED, and one across
		// z=5 is PARTIALLY.
		assertEquals(Containment.EXCLUDED,
				plane.classify(new BoundingBox2(new DoublePoint3(0, 0, 6), new DoublePoint3(1, 1, 7))));
		assertEquals(Containment.INCLUDED,
				plane.classify(new BoundingBox2(new DoublePoint3(0, 0, 1), new DoublePoint3(1, 1, 2))));
		assertEquals(Containment.PARTIALLY,
				plane.classify(new BoundingBox2(new DoublePoint3(0, 0, 4), new DoublePoint3(1, 1, 6))));
	}
}
