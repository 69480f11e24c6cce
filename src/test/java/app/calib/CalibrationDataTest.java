/*
 * Tests the reprojection error, its analytic gradient and the fit in CalibrationData over seven
 * parameters: a rotation vector at 0–2, a translation at 3–5 and one focal length at 6. A 4x4 grid
 * of 3-D points is projected by OpenCV with the true parameters and no distortion, so the error is
 * zero there. The gradient is compared with central finite differences, and the fit must cut the
 * error from a nearby start by a factor of at least a thousand.
 */
package app.calib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point3;

/** The pose and focal fit through ReprojectionError and ReprojectionGradient. */
class CalibrationDataTest {

	/**
	 * A translation of 5 along the third axis keeps the whole grid, whose depth is at most 0.4,
	 * well in front of the camera.
	 */
	private static final double[] TRUE_PARAMS = { 0.1, -0.05, 0.02, 0.3, -0.2, 5.0, 800.0 };

	@BeforeAll
	static void loadOpenCv() {
		nu.pattern.OpenCV.loadLocally();
	}

	/** Points of a grid, seen by a camera with the true parameters. */
	private static CalibrationData data() {
		Point3[] grid = new Point3[16];
		for (int i = 0; i < 16; i++)
			grid[i] = new Point3((i % 4) - 1.5, (i / 4) - 1.5, (i % 3) * 0.2);
		MatOfPoint3f object = new MatOfPoint3f(grid);
		Mat k = new Mat(3, 3, CvType.CV_64F);
		// The principal point is at the origin, so projected points are centred on 0 rather than
		// on an image centre.
		k.put(0, 0, TRUE_PARAMS[6], 0, 0, 0, TRUE_PARAMS[6], 0, 0, 0, 1);
		Mat r = new Mat(3, 1, CvType.CV_64F);
		r.put(0, 0, TRUE_PARAMS[0], TRUE_PARAMS[1], TRUE_PARAMS[2]);
		Mat t = new Mat(3, 1, CvType.CV_64F);
		t.put(0, 0, TRUE_PARAMS[3], TRUE_PARAMS[4], TRUE_PARAMS[5]);
		MatOfDouble dist = new MatOfDouble(0, 0, 0, 0, 0);
		MatOfPoint2f image = new MatOfPoint2f();
		Calib3d.projectPoints(object, r, t, k, dist, image);
		// One index per point, 0 to 15, so each image point is paired with the object point it
		// came from.
		Mat indices = new Mat(16, 1, CvType.CV_32S);
		for (int i = 0; i < 16; i++)
			indices.put(i, 0, i);
		return new CalibrationData(object, image, indices, dist);
	}

	@Test
	void theErrorIsZeroAtTheTrueParametersAndGrowsAwayFromThem() {
		CalibrationData d = data();
		assertEquals(0, d.errorOf(TRUE_PARAMS), 1e-6);
		double[] off = TRUE_PARAMS.clone();
		off[5] += 0.5;
		assertTrue(d.errorOf(off) > 1);
	}

	@Test
	void theGradientMatchesFiniteDifferencesOfTheError() {
		CalibrationData d = data();
		double[] p = TRUE_PARAMS.clone();
		// Moves away from the true parameters, where the gradient would be near zero and the
		// comparison would prove little.
		p[0] += 0.02;
		p[3] -= 0.1;
		p[6] += 20;
		double[] g = d.gradientOf(p);
		// The focal step is larger because the focal is near 800 while the other parameters are
		// near 1 or below. The tolerance is the larger of 1e-3 and 5 percent of the numeric value.
		double[] steps = { 1e-6, 1e-6, 1e-6, 1e-6, 1e-6, 1e-6, 1e-4 };
		for (int i = 0; i < 7; i++) {
			double[] up = p.clone(), down = p.clone();
			up[i] += steps[i];
			down[i] -= steps[i];
			double numeric = (d.errorOf(up) - d.errorOf(down)) / (2 * steps[i]);
			assertEquals(numeric, g[i], Math.max(1e-3, Math.abs(numeric) * 5e-2), "parameter " + i);
		}
	}

	@Test
	void theFitBringsTheReprojectionErrorDownFromANearbyStart() {
		CalibrationData d = data();
		double[] start = TRUE_PARAMS.clone();
		start[0] += 0.03;
		start[4] += 0.1;
		start[6] -= 40;
		double before = d.errorOf(start);
		double[] fitted = d.fit(start, 20000);
		assertTrue(d.getError() < before * 1e-3, "error " + d.getError() + " from " + before);
		// The fit records the error and focal of the parameters it returns, so both can be read
		// afterwards through the getters.
		assertEquals(d.getError(), d.errorOf(fitted), 1e-6);
		assertEquals(fitted[6], d.getFocal(), 1e-9);
	}
}
