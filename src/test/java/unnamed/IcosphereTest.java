/*
 * Checks the icosphere builder and its direction queries. A twice-subdivided icosahedron has the
 * expected vertex and face counts, with every vertex on the radius. Direction sets can be limited
 * to the upper half, or to a cone around a base direction and its opposite.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.FloatVector3;

/** Icosphere: subdivided icosahedron on a radius, and the direction faces within an angle of a base. */
class IcosphereTest {

	@Test
	void subdividedSphereSharesMidpointsAndLiesOnRadius() {
		Input sphere = Icosphere.createIcosphere(2, 2.5);
		// Each subdivision splits every triangle into four, and shared midpoints are made only
		// once: vertices go 12, 42, 162 and faces go 20, 80, 320.
		assertEquals(162, sphere.vertices.length);
		assertEquals(320, sphere.groups.get(0).selections.size());
		for (DoublePoint3 v : sphere.vertices) {
			assertEquals(2.5, Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z), 1e-9);
		}
		assertEquals(42, Icosphere.getFaces(1, false).length);
		for (FloatVector3 north : Icosphere.getFaces(1, true)) {
			assertTrue(north.z >= 0);
		}
	}

	@Test
	void facesWithinAngleKeepBaseSouthAndOnlyCloseDirections() {
		FloatVector3 base = new FloatVector3(0, 0, 1);
		FloatVector3[] faces = Icosphere.getFacesWithinAngle(2, base, Math.toRadians(30), false);
		// The base comes first and its opposite second. Every direction returned lies within 30
		// degrees of one of them, so its |z| is at least cos 30.
		assertEquals(base, faces[0]);
		assertEquals(-1f, faces[1].z, 1e-6);
		assertTrue(faces.length > 2 && faces.length < 162, "count " + faces.length);
		for (FloatVector3 f : faces) {
			assertTrue(Math.abs(f.z) >= Math.cos(Math.toRadians(30)) - 1e-5, "z " + f.z);
		}
	}
}
