/*
 * Places a vertical cylinder of radius 1 at x = 5 and a box of half-size 0.5 at the origin in a
 * ProjectSettings scene. Rays are cast along +x from x = -3 and straight down from above, and the
 * test checks which nodes are hit, in what order, and each hit's point, getShape vector and
 * colour.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** The ray casting the test renderer (SceneRenderer) draws its scene by: the nodes a ray meets, and where. */
class ProjectSettingsTest {

	@Test
	void aRayMeetsTheCylinderAndTheBoxInItsWay() {
		final Cylinder cylinder = new Cylinder(null, null);
		cylinder.setEnds(new DoublePoint3(5, 0, -2), new DoublePoint3(5, 0, 2), 1.0);
		cylinder.setColor(Color.GREEN, false, false);
		final Analysis box = Analysis.create(new Transform(), null, 0.5, 0.5, 0.5, "", 1f, true, true, true, true, false);
		box.setColor(Color.BLUE, false, false);
		final ProjectSettings scene = new ProjectSettings(true, null);
		scene.addNode(cylinder);
		scene.addNode(box);

		final DoublePoint3 eye = new DoublePoint3(-3, 0, 0);
		final DoubleVector3 alongX = new DoubleVector3(1, 0, 0);
		// The cylinder is listed before the box even though the box face at x = -0.5 is nearer the
		// eye than the cylinder side at x = 4; the filter in the second call keeps only Analysis
		// nodes.
		assertEquals(List.of(cylinder, box), scene.intersectAll(eye, alongX, null));
		assertEquals(List.of(box), scene.intersectAll(eye, alongX, node -> node instanceof Analysis));

		final Record side = cylinder.intersect(eye, alongX);
		// The ray from x = -3 meets the cylinder side at 5 - 1 = 4, and getShape's x of -1 points
		// back along the ray.
		assertEquals(4.0, side.getPoint3d().x, 1e-5);
		assertEquals(-1.0, side.getShape().x, 0.01);
		assertEquals(Color.GREEN.getRGB(), side.getColor());
		final Record top = cylinder.intersect(new DoublePoint3(5.5, 0, 9), new DoubleVector3(0, 0, -1));
		// A ray at x = 5.5, inside the radius, falling from z = 9 hits the top cap at z = 2, and
		// getShape's z is +1.
		assertEquals(2.0, top.getPoint3d().z, 1e-5);
		assertEquals(1.0, top.getShape().z, 0.01);
		// At y = 3 the ray passes 3 from the axis, beyond the radius of 1.
		assertNull(cylinder.intersect(new DoublePoint3(5, 3, 0), new DoubleVector3(0, 0, 1)), "the ray passes beside it");

		final Record face = box.intersect(eye, alongX);
		// A half-size of 0.5 puts the near face at x = -0.5.
		assertEquals(-0.5, face.getPoint3d().x, 1e-5);
		assertEquals(-1.0, face.getShape().x, 0.01);
		// With the first flag false, the hit moves from the near face to the far face at x = 0.5.
		box.setFaces(new boolean[] { false, true, true, true, true, true });
		assertEquals(0.5, box.intersect(eye, alongX).getPoint3d().x, 1e-5, "an open face lets the ray in");
	}
}
