/*
 * Builds a synthetic point cloud of a pipe along the x axis, runs MeshBuildTask on the test thread
 * and checks the routes it leaves under the library root. Exactly one route must appear, longer
 * than 0.3. Every one of its points must lie within 0.01 of the axis y = z = 0.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Routes from slices: a circle found in a slice across a pipe starts a route traced along the pipe. */
class MeshBuildTaskTest {

	@TempDir
	Path dir;

	@Test
	void aCircleInASliceAcrossAPipeStartsARouteAlongIt() {
		Campaign campaign = new Campaign("test", dir, false);
		ChainData cloud = PipeClouds.pipeAlongX(campaign, 0.1, -0.5, 0.5);
		Document3 routes = campaign.getLibrary().getRoot();
		DoubleVector3 x = new DoubleVector3(1, 0, 0), y = new DoubleVector3(0, 1, 0), z = new DoubleVector3(0, 0, 1);
		DoubleVector3 size = new DoubleVector3(0.5, 0.5, 0.04);
		// Calling doInBackground directly does the work on the test thread, so the routes exist as
		// soon as it returns; the second and third vector arrays are the first one shifted by one
		// and two places, so each slot holds three perpendicular axes.
		new MeshBuildTask(null, cloud, new BoundingBox2(), 1, 0, 0, new DoubleVector3[] { x, y, z },
				new int[] { 1, 0, 0 }, new DoublePoint3[] { new DoublePoint3(), new DoublePoint3(), new DoublePoint3() },
				0.1, new DoubleVector3[] { y, z, x }, new DoubleVector3[] { z, x, y },
				new DoubleVector3[] { size, size, size }, campaign, new String[] { "x", "y", "z" }, dir, 0.6, 0.02,
				0.05, 0.2, 8, routes).doInBackground();

		List<Node7> built = routes.getLeaves();
		assertEquals(1, built.size());
		Ranged route = (Ranged) built.get(0);
		// The message carries the measured length so that a failure shows how far the route got.
		assertTrue(route.getPathLength() > 0.3, "traced along the pipe: " + route.getPathLength());
		// Every point is checked, read with getPoint(i, false).
		for (int i = 0; i < route.getPointCount(); i++) {
			assertEquals(0, route.getPoint(i, false).y, 0.01, "on the pipe's axis");
			assertEquals(0, route.getPoint(i, false).z, 0.01, "on the pipe's axis");
		}
	}
}
