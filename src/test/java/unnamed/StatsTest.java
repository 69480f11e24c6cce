/*
 * Checks Stats.fitCircle on a synthetic pipe of points around the x axis. At a clicked point on
 * the surface, it finds the circle across the pipe with the pipe's radius, axis and centre. With a
 * FitSettings whose last value is 0.05 instead of 0.8, the same pipe gives null.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import geom.DoublePoint3;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pipe fit a route starts from: the circle across a scanned pipe at a clicked point of its surface. */
class StatsTest {

	@TempDir
	Path dir;

	/**
	 * Builds 61 rings from x = -0.3 to 0.3 in steps of 0.01, each with 36 points every 10 degrees
	 * on a circle of the given radius in the y-z plane. All 2196 points are wrapped in one Graph
	 * source.
	 */
	private List<SettingsBase> pipeAlongX(Campaign campaign, double radius) {
		List<PointState> points = new ArrayList<>();
		for (int i = -30; i <= 30; i++) {
			for (int a = 0; a < 36; a++) {
				double angle = Math.toRadians(10 * a);
				MutableBasePoint point = new MutableBasePoint();
				point.setPosition((float) (0.01 * i), (float) (radius * Math.cos(angle)), (float) (radius * Math.sin(angle)));
				points.add(point);
			}
		}
		List<SettingsBase> sources = new ArrayList<>();
		sources.add(new Graph(1000, 0.02, points, campaign));
		return sources;
	}

	@Test
	void fitsTheCrossSectionOfAPipeAtTheClickedPoint() {
		Campaign campaign = new Campaign("test", dir, false);
		// The click at (0, 0.1, 0) lies on the surface of the pipe of radius 0.1.
		FittedCircle circle = Stats.fitCircle(new DoublePoint3(0, 0.1, 0), 0.25, 0.002, 0.03,
				new FitSettings(true, 0.005, 0.8), campaign, pipeAlongX(campaign, 0.1), null, false, 0, null, null, true,
				null, 2);
		assertNotNull(circle);
		assertEquals(0.1, circle.radius, 1e-3);
		// The circle's direction follows the pipe's axis, x, in either sign.
		assertEquals(1.0, Math.abs(circle.getTransform().getDirection().x), 1e-6, "the axis of the pipe");
		// The centre lies on the axis at the click's x, which is the origin.
		assertEquals(0.0, circle.getPosition().distance(new DoublePoint3(0, 0, 0)), 1e-3);
	}

	@Test
	void aPipeWiderThanTheLargestRadiusGivesNoCircle() {
		Campaign campaign = new Campaign("test", dir, false);
		assertNull(Stats.fitCircle(new DoublePoint3(0, 0.1, 0), 0.25, 0.002, 0.03, new FitSettings(true, 0.005, 0.05),
				campaign, pipeAlongX(campaign, 0.1), null, false, 0, null, null, true, null, 2));
	}
}
