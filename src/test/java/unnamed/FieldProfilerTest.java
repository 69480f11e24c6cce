package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.render.IsolationFilter;

import geom.DoublePoint3;
import geom.Matrix4;

/** Job: a slice is raised on the points that lie under its window, seen from the view the slice is asked in. */
class FieldProfilerTest {

	/**
	 * A window at the view's origin over the points of a campaign turned a quarter about z and moved 5 along y: its
	 * points near local (-5, 0) lie under the window, on a plane that rises half as fast as world x.
	 */
	private static FieldProfiler profiler(Path dir, Transform window) {
		Campaign scan = new Campaign("test", dir, false);
		Matrix4 turned = new Matrix4();
		turned.setIdentity();
		turned.m00 = 0;
		turned.m01 = -1;
		turned.m10 = 1;
		turned.m11 = 0;
		turned.m13 = 5;
		scan.setMatrix(turned);
		List<PointState> points = new ArrayList<>();
		for (int i = -8; i <= 8; i++)
			for (int j = -8; j <= 8; j++) {
				MutableBasePoint p = new MutableBasePoint();
				p.setPosition((float) (-5 + 0.05 * i), (float) (0.05 * j), (float) (-0.5 * 0.05 * j));
				points.add(p);
			}
		List<AbstractMapFeature> shaders = new ArrayList<>();
		shaders.add(new IsolationFilter(Analysis.create(window, scan, -6.0, -1.0, -1.0, 1.0, 1.0, 1.0)));
		return new FieldProfiler(List.of(new Graph(1000, 0.1, points, scan)), shaders, Segment::new);
	}

	@Test
	void theSliceFitsThePointsUnderItsWindowWhenTheirCampaignIsTurned(@TempDir Path dir) {
		Transform window = new Transform();
		window.setOrigin(new DoublePoint3(0, 0, 0));
		FieldProfiler profiler = profiler(dir, window);
		Campaign view = new Campaign("view", dir, false);

		for (boolean weighted : new boolean[] { false, true }) {
			Transform slice = profiler.findSlice(window, 1.0, 1.0, view, new DoublePoint3(0, 0, 0), 10, 0, false, false,
					weighted);
			assertEquals(-1 / Math.sqrt(5), slice.getNormal().x, 1e-3, "weighted " + weighted);
			assertEquals(0, slice.getNormal().y, 1e-3, "weighted " + weighted);
		}
	}

	@Test
	void aSliceThatKeepsItsNormalKeepsTheWindowsAxes(@TempDir Path dir) {
		Transform window = new Transform();
		window.setOrigin(new DoublePoint3(0, 0, 0));
		FieldProfiler profiler = profiler(dir, window);

		Transform slice = profiler.findSlice(window, 1.0, 1.0, new Campaign("view", dir, false), new DoublePoint3(0, 0, 0),
				10, 0, false, true, false);

		assertEquals(1, slice.getNormal().z, 1e-6);
		assertEquals(1, slice.getAxisX().x, 1e-6);
	}
}
