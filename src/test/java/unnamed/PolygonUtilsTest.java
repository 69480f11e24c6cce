/*
 * Builds polygons on a plane tilted about the x axis, so an area is right only if it is measured
 * in the polygon's own plane, not in a projection.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;

/** Polygon geometry: area in the polygon's own plane, planarity, convexity. */
class PolygonUtilsTest {

	/** A point of the plane tilted 45 degrees about the x axis. */
	private static DoublePoint3 tilted(double u, double v) {
		// v is split evenly between y and z, so a step in v keeps its length. A 3 by 2 rectangle
		// then has area 6, not the 3 * 2 / sqrt(2), about 4.24, of its xy shadow.
		return new DoublePoint3(u, v / Math.sqrt(2), v / Math.sqrt(2) + 3);
	}

	@Test
	void areaIsMeasuredInThePolygonsPlane() {
		List<DoublePoint3> rectangle = List.of(tilted(0, 0), tilted(3, 0), tilted(3, 2), tilted(0, 2));
		assertEquals(6, PolygonUtils.computeArea(rectangle), 1e-9);
		assertTrue(PolygonUtils.isPlanar(rectangle));
		assertTrue(PolygonUtils.isSimplePolygon(rectangle));

		// An L shape: the 2 by 2 square minus one 1 by 1 corner, so its area is 4 - 1 = 3.
		List<DoublePoint3> ell = List.of(tilted(0, 0), tilted(2, 0), tilted(2, 1), tilted(1, 1), tilted(1, 2), tilted(0, 2));
		assertEquals(3, PolygonUtils.computeArea(ell), 1e-9);
		// The L has a reflex corner at (1, 1), and isSimplePolygon returns false for it.
		assertFalse(PolygonUtils.isSimplePolygon(ell));

		// One corner dropped to z = 0 takes the polygon off the tilted plane.
		List<DoublePoint3> bent = List.of(tilted(0, 0), tilted(3, 0), new DoublePoint3(3, 2, 0), tilted(0, 2));
		assertFalse(PolygonUtils.isPlanar(bent));
		// Two points enclose no area, so the result is 0.
		assertEquals(0, PolygonUtils.computeArea(List.of(tilted(0, 0), tilted(1, 0))));
	}
}
