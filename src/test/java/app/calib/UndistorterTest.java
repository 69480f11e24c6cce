/*
 * Tests how Undistorter.undistortPoints maps image points to a target focal length. With
 * PINHOLE1000, points are scaled by target over 1000, so a target of 1000 leaves them unchanged.
 * With a plain pinhole and no distortion, the principal point moves to the origin and offsets are
 * scaled by target over the camera's focal. An empty list gives an empty result.
 */
package app.calib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

class UndistorterTest {

	@BeforeAll
	static void loadOpenCv() {
		nu.pattern.OpenCV.loadLocally();
	}

	@Test
	void pinhole1000PointsAreScaledToTheTargetFocalLength() {
		Undistorter u = new Undistorter(new MatOfKeyPoint(), new CameraModel(Mat.eye(3, 3, CvType.CV_64F),
				new MatOfDouble(0, 0, 0, 0), ProjectionType.PINHOLE1000));
		// A target of 500 halves each coordinate: (100, 50) becomes (50, 25) and (-200, 40)
		// becomes (-100, 20).
		Point[] out = u.undistortPoints(List.of(new Point(100, 50), new Point(-200, 40)), 500f).toArray();
		assertEquals(50, out[0].x, 1e-3);
		assertEquals(25, out[0].y, 1e-3);
		assertEquals(-100, out[1].x, 1e-3);
		assertEquals(20, out[1].y, 1e-3);
	}

	@Test
	void pinhole1000PointsStayAsTheyAreAtFocal1000() {
		Undistorter u = new Undistorter(new MatOfKeyPoint(), new CameraModel(Mat.eye(3, 3, CvType.CV_64F),
				new MatOfDouble(0, 0, 0, 0), ProjectionType.PINHOLE1000));
		Point[] out = u.undistortPoints(List.of(new Point(12, 34)), 1000f).toArray();
		assertArrayEquals(new double[] { 12, 34 }, new double[] { out[0].x, out[0].y }, 1e-6);
	}

	@Test
	void pinholeWithoutDistortionMovesThePrincipalPointToTheOrigin() {
		Mat k = new Mat(3, 3, CvType.CV_64F);
		k.put(0, 0, 800, 0, 320, 0, 800, 240, 0, 0, 1);
		Undistorter u = new Undistorter(new MatOfKeyPoint(), new CameraModel(k, new MatOfDouble(0, 0, 0, 0, 0), ProjectionType.PINHOLE));
		// With focal 800 and principal point (320, 240), the point (720, 240) lies 400 pixels to
		// the right; at target 400 that becomes 400 * 400 / 800 = 200.
		Point[] out = u.undistortPoints(List.of(new Point(320, 240), new Point(720, 240)), 400f).toArray();
		assertEquals(0, out[0].x, 1e-3);
		assertEquals(0, out[0].y, 1e-3);
		assertEquals(200, out[1].x, 1e-3);
	}

	@Test
	void anEmptyListGivesAnEmptyResult() {
		// The one-argument constructor is used, so no camera model is given.
		Undistorter u = new Undistorter(new MatOfKeyPoint());
		MatOfPoint2f out = u.undistortPoints(List.of(), 500f);
		assertEquals(0, out.rows());
	}
}
