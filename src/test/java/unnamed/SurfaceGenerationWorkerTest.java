/*
 * Runs a SurfaceGenerationWorker on the test thread over a synthetic pipe cloud along x and checks
 * that exactly one cylinder lands under the library root, with the pipe's diameter, a width
 * spanning the slices and an axis along x.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.awt.Color;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cylinders from slices: circles found slice by slice along a direction are chained into one cylinder. */
class SurfaceGenerationWorkerTest {

	@TempDir
	Path dir;

	@Test
	void slicesAcrossAScannedPipeGiveOneCylinderOfItsRadius() {
		Campaign campaign = new Campaign("test", dir, false);
		ConverterBase cloud = PipeClouds.pipeAlongX(campaign, 0.1, -0.3, 0.3);
		Document3 root = campaign.getLibrary().getRoot();
		DoubleVector3 x = new DoubleVector3(1, 0, 0), y = new DoubleVector3(0, 1, 0), z = new DoubleVector3(0, 0, 1);
		DoubleVector3 size = new DoubleVector3(0.5, 0.5, 0.02);
		// Calling doInBackground directly keeps the work on the test thread, so the result is in
		// place before the assertions; only the first direction has a nonzero slice count, 5,
		// starting at x = -0.2.
		new SurfaceGenerationWorker(null, cloud, 0.05, 0.2, false, new BoundingBox2(), 5, 0, 0, campaign,
				new String[] { "x", "y", "z" }, root, new Color[] { Color.RED, Color.GREEN, Color.BLUE },
				new DoubleVector3[] { x, y, z }, new int[] { 5, 0, 0 },
				new DoublePoint3[] { new DoublePoint3(-0.2, 0, 0), new DoublePoint3(), new DoublePoint3() }, 0.1,
				new DoubleVector3[] { y, z, x }, new DoubleVector3[] { z, x, y },
				new DoubleVector3[] { size, size, size }, dir, 0.6, 0.02, 0.9, false).doInBackground();

		List<Node7> built = root.getLeaves();
		assertEquals(1, built.size());
		Cylinder2 cylinder = (Cylinder2) built.get(0);
		assertEquals(0.2, cylinder.getDiameter(false), 1e-3);
		assertEquals(0.4, cylinder.getWidth(false), 0.03, "from the first slice to the last");
		// The x component divided by the axis length is 1 in magnitude only when the axis is
		// parallel to x, whatever its sign or scale.
		assertEquals(1.0, Math.abs(cylinder.getAxis(false).x) / cylinder.getAxis(false).length(), 1e-6);
	}
}
