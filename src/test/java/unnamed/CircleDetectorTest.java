/*
 * Builds evenly spaced points on a known circle and checks what CircleDetector.detectFromPoints
 * returns for a fixed set of arguments. The first test then changes one argument at a time and
 * checks each outcome. The second uses 80 points and a smaller fourth argument, and still expects
 * a single circle of radius 0.75.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Circle detection in a point-cloud slice: fit, filter by error and radius. */
class CircleDetectorTest {

	/**
	 * Puts n points at angles 2πi/n on the circle with centre (cx, cy) and radius r, all at z 0.
	 * The float cast adds rounding far below the 1e-4 tolerance used in the assertions.
	 */
	private static List<PointState> circle(double cx, double cy, double r, int n) {
		List<PointState> points = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			MutableBasePoint p = new MutableBasePoint();
			double a = 2 * Math.PI * i / n;
			p.setPosition((float) (cx + r * Math.cos(a)), (float) (cy + r * Math.sin(a)), 0f);
			points.add(p);
		}
		return points;
	}

	@Test
	void detectsTheCircleOfASliceAndRejectsOutOfRangeRadii() {
		List<PointState> points = circle(0.25, -0.5, 0.75, 40);
		CircleDetector detector = CircleDetector.detectFromPoints(points, new Transform(), 4, 4, 0.01, 0.1, 2, 5, -1,
				null, null, true);
		// All 40 points must end up in the one circle, which must be fitted back to the centre and
		// radius the points were made from.
		assertEquals(1, detector.getCircles().size());
		FittedCircle found = detector.getCircles().get(0);
		assertEquals(0.25, found.centerX, 1e-4);
		assertEquals(-0.5, found.centerY, 1e-4);
		assertEquals(0.75, found.radius, 1e-4);
		assertEquals(40, found.pointIndices.size());

		// Lowering the seventh argument from 2 to 0.5, below the 0.75 radius, must make the call
		// return null rather than a detector.
		assertNull(CircleDetector.detectFromPoints(points, new Transform(), 4, 4, 0.01, 0.1, 0.5, 5, -1, null, null,
				true));
		// Raising the eighth argument from 5 to 50, more than the 40 points given, must also make
		// the call return null.
		assertNull(CircleDetector.detectFromPoints(points, new Transform(), 4, 4, 0.01, 0.1, 2, 50, -1, null, null,
				true));
		// With the ninth argument at 0.5 instead of -1, a detector must still be returned, but
		// with an empty circle list.
		assertEquals(List.of(), CircleDetector.detectFromPoints(points, new Transform(), 4, 4, 0.01, 0.1, 2, 5, 0.5,
				null, null, true).getCircles());
	}

	@Test
	void arcsFoundInSeveralCellsMergeIntoOneCircle() {
		List<PointState> points = circle(0.25, -0.5, 0.75, 80);
		// The fourth argument drops from 4 to 0.5; going by the test name, this spreads the
		// circle's arcs over several cells, and they must merge into one circle.
		CircleDetector detector = CircleDetector.detectFromPoints(points, new Transform(), 4, 0.5, 0.01, 0.1, 2, 5, -1,
				null, null, true);
		assertEquals(1, detector.getCircles().size());
		assertEquals(0.75, detector.getCircles().get(0).radius, 1e-4);
	}
}
