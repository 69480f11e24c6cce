package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import geom.Point2;

/** The line fit of projected points that the ellipsoid fitter turns into an axis frame, and the rectangle match of the quad tool. */
class LineFitterTest {

	@Test
	void findsTheMainAndCrossAxesOfTheSpread() {
		List<Point2> points = new ArrayList<>();
		for (int i = -5; i <= 5; i++) {
			// along (3, 4)/5 with a +-0.1 offset across it
			double across = i % 2 == 0 ? 0.1 : -0.1;
			// The points are spaced 1 apart along (0.6, 0.8), shifted 0.1 across along (-0.8,
			// 0.6), around (10, -2).
			points.add(new Point2(10 + i * 0.6 - across * 0.8, -2 + i * 0.8 + across * 0.6));
		}
		LineFitResult fit = LineFitter.fit(points, false, 0, 0, 0, false);
		assertEquals(10, fit.origin.x, 0.05);
		assertEquals(-2, fit.origin.y, 0.05);
		// An absolute value is used because the sign of an axis is free.
		assertEquals(1.0, Math.abs(fit.firstAxis.x * 0.6 + fit.firstAxis.y * 0.8), 1e-3);
		assertEquals(0.0, fit.firstAxis.x * fit.secondAxis.x + fit.firstAxis.y * fit.secondAxis.y, 1e-12);
		// With the last flag set, the axes carry the spread: about 5 along the points against
		// about 0.1 across them.
		LineFitResult scaled = LineFitter.fit(points, false, 0, 0, 0, true);
		assertTrue(scaled.firstAxis.length() > 10 * scaled.secondAxis.length());
		// Two equal points give no direction, so there is no fit.
		assertNull(LineFitter.fit(List.of(new Point2(1, 1), new Point2(1, 1)), false, 0, 0, 0, true));
	}

	@Test
	void matchesRectanglesEitherWayRoundWithinTolerance() {
		// The sides match either way round: 1.98 against 2.0 and 1.05 against 1.0, both within
		// 0.1. An error of 0.5 does not match.
		assertTrue(LineFitter.fits(2.0, 1.0, 1.05, 1.98, 0.1));
		assertFalse(LineFitter.fits(2.0, 1.0, 1.5, 2.0, 0.1));
	}
}
