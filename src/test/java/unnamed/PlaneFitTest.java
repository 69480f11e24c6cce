/*
 * Builds exact point sets with a known plane or known axes, so that PlaneFit.fitPlane and
 * EllipsoidFitter.fit can be checked to 1e-9.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** Fitting a plane (with and without outlier removal) or an ellipsoid to points near a location. */
class PlaneFitTest {

	/**
	 * The unit normal of z = 0.5x + 1: (-0.5, 0, 1) divided by its length, sqrt(1.25).
	 */
	private static final DoubleVector3 NORMAL = new DoubleVector3(-0.5 / Math.sqrt(1.25), 0, 1 / Math.sqrt(1.25));

	private static List<DoublePoint3> plane() {
		List<DoublePoint3> points = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++)
				points.add(new DoublePoint3(i, j, 0.5 * i + 1));
		return points;
	}

	/** The run-state that the program starts with; other parts' code switches it while it runs. */
	@BeforeEach
	void startState() {
		CloudUtils.setMode(0);
	}

	@Test
	void fitsThePlaneThroughTheCentroid() {
		PlaneFit fit = PlaneFit.fitPlane(plane(), 3, false);
		assertTrue(fit.valid);
		// The fitted axis may point either way, so the absolute value of the dot product is
		// compared with 1.
		assertEquals(1, Math.abs(fit.axis.dot(NORMAL)), 1e-9);
		assertEquals(4.5, fit.center.x, 1e-9);
		// The centroid has x = 4.5, so its z is 0.5 * 4.5 + 1 = 3.25.
		assertEquals(3.25, fit.center.z, 1e-9);
		// Two points do not fix a plane, so the fit is marked invalid.
		assertFalse(PlaneFit.fitPlane(plane().subList(0, 2), 3, false).valid);
	}

	@Test
	void ellipsoidFitFindsTheMainAndTheFlatAxesOfACloud() {
		List<DoublePoint3> points = new ArrayList<>();
		for (int i = -5; i <= 5; i++)
			for (int j = -1; j <= 1; j++)
				points.add(new DoublePoint3(10 + i + j * 0.3, 20 + i - j * 0.3, 5));
		SolverState fit = EllipsoidFitter.fit(points, null);
		assertEquals(10, fit.finder.x, 1e-9);
		assertEquals(20, fit.finder.y, 1e-9);
		DoubleVector3 main = fit.roots[fit.index];
		assertEquals(1, Math.abs(main.dot(new DoubleVector3(Math.sqrt(0.5), Math.sqrt(0.5), 0))), 1e-9);
		// The root at index rootCount must be the flat axis, along z.
		assertEquals(1, Math.abs(fit.roots[fit.rootCount].z), 1e-9);
	}
}
