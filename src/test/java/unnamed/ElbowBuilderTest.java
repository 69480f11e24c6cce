/*
 * Builds a quarter elbow with ElbowBuilder.build, then checks its derived sizes, its rings of
 * points around the centre arc, and the capped mesh made from it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import geom.FloatPoint3;

/** Torus arc mesh of an elbow: rings of points around the centre arc, measurements and the face list. */
class ElbowBuilderTest {

	@Test
	void quarterTorusHasTubeRingsAreaVolumeAndCappedMesh() {
		// These arguments give a tube radius of 1, a centre radius of 3 and 8 points per ring; a
		// π/2 sweep in steps of π/8 gives 4 segments, hence 5 rings and 40 points.
		ElbowData elbow = ElbowBuilder.build((float) (Math.PI / 2), 2f, 4f, 8, (float) (Math.PI / 8));
		assertEquals(4, elbow.segments);
		assertEquals(1f, elbow.tubeRadius, 1e-6);
		assertEquals(3f, elbow.centerRadius, 1e-6);
		assertEquals(40, elbow.points.length);
		// Quarter-torus figures: area = 2π·3 · 2π·1 / 4 = 3π², and volume = π·1² · 2π·3 / 4 =
		// 1.5π².
		assertEquals(3 * Math.PI * Math.PI, elbow.area, 1e-3);
		assertEquals(1.5 * Math.PI * Math.PI, elbow.volume, 1e-3);
		assertEquals(0f, elbow.endPoint.x, 1e-5);
		assertEquals(3f, elbow.endPoint.y, 1e-5);
		for (int ring = 0; ring <= 4; ring++) {
			double theta = ring * Math.PI / 8;
			for (int side = 0; side < 8; side++) {
				// The point for ring r and side s is at index r·8 + s, and each one must lie at
				// distance 1 from the arc point at angle r·π/8 on the radius-3 circle in the xy
				// plane.
				FloatPoint3 p = elbow.points[ring * 8 + side];
				double dx = p.x - 3 * Math.cos(theta), dy = p.y - 3 * Math.sin(theta);
				assertEquals(1.0, Math.sqrt(dx * dx + dy * dy + p.z * p.z), 1e-5);
			}
		}
		Mesh mesh = elbow.toMesh(true);
		assertEquals(40, mesh.vertices.length);
		// Two cap faces plus 4 segments × 8 sides; cap normals 40 and 41 follow the 40 ring
		// vertices, with the end normal reversed.
		assertEquals(2 + 4 * 8, mesh.faceGroups.get(0).faces.size());
		assertEquals(elbow.startNormal.x, mesh.normals[40].x, 1e-6);
		assertEquals(-elbow.endNormal.x, mesh.normals[41].x, 1e-6);
	}
}
