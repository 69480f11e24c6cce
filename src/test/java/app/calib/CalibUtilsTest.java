/*
 * Tests pose estimation and the RANSAC consensus in CalibUtils on synthetic data. The first test
 * draws a random-blob equirectangular panorama and renders from it a pinhole photo taken 0.4 m off
 * centre. It writes both to a temporary folder and expects estimatePose to choose panorama index 2
 * with a stable pose. The second test builds poses that differ in yaw and translation, then checks
 * which ones RANSAC keeps, the rms it reports, the best pair it picks and the distance between two
 * poses.
 */
package app.calib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

import geom.Point2;
import unnamed.EquirectProjection;

/** The pose consensus that ImageAligner finds the handle offset with. */
class CalibUtilsTest {

	@BeforeAll
	static void loadOpenCv() {
		unnamed.ImageWriter.init();
	}

	/**
	 * Passes a rotation vector of (0, yaw in radians, 0) and a translation of (x, 0, 0). The index
	 * set here is the one RANSAC reports back in its inliers.
	 */
	private static Pose pose(final int index, final double yawDegrees, final double x) {
		final Pose pose = new Pose(Pose.fromVectors(1.0,
				new double[] {0, Math.toRadians(yawDegrees), 0}, new double[] {x, 0, 0}));
		pose.setIndex(index);
		return pose;
	}

	@TempDir
	Path folder;

	@Test
	void aPhotoIsPlacedAgainstThePanoramaThatShowsIt() throws Exception {
		final BufferedImage pano = new BufferedImage(1024, 512, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = pano.createGraphics();
		final Random random = new Random(1);
		for (int i = 0; i < 300; i++) {
			g.setColor(new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
			g.fillOval(random.nextInt(1024), random.nextInt(512), 8 + random.nextInt(50), 8 + random.nextInt(50));
		}
		g.dispose();
		final BufferedImage photo = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		for (int v = 0; v < 256; v++) {
			for (int u = 0; u < 256; u++) {
				// the photo is taken 0.4 m aside from the centre of a panorama of a room 1 m round
				final double dx = 1;
				// Dividing the pixel offset from 128 by 128 makes the photo span ±1 across a
				// forward distance of 1, a 90-degree view that matches the focal of 128 in k
				// below.
				final double dy = (u - 128) / 128.0;
				final double dz = -(v - 128) / 128.0;
				final double dd = dx * dx + dy * dy + dz * dz;
				// Solves |c + s·d| = 1 for the positive root, where c = (0, 0.4, 0) is the camera
				// and d is the ray. At the centre pixel, dy = dz = 0 and dd = 1, so s = √0.84 ≈
				// 0.917 and the hit point is (0.917, 0.4, 0), whose length is 1.
				final double s = (-0.4 * dy + Math.sqrt(0.16 * dy * dy - dd * (0.16 - 1))) / dd;
				final Point2 p = EquirectProjection.sphereToPlane(s * dx, 0.4 + s * dy, s * dz, 1024, 512);
				// Clamping keeps a projection that lands exactly on the width or height inside the
				// image.
				photo.setRGB(u, v, pano.getRGB(Math.min(1023, (int) p.x), Math.min(511, (int) p.y)));
			}
		}
		// The search below uses the prefix "pano" with indices {1, 2}, and only index 2 has a file
		// in the folder.
		ImageIO.write(pano, "png", folder.resolve("pano2.jpg").toFile());
		ImageIO.write(photo, "png", folder.resolve("photo.png").toFile());
		final Mat k = Mat.eye(3, 3, CvType.CV_64F);
		// Fills the 3x3 matrix row by row: focal 128 on both axes and principal point (128, 128),
		// the same values the rendering above used.
		k.put(0, 0, 128, 0, 128, 0, 128, 128, 0, 0, 1);
		final CameraModel camera = new CameraModel(k, Mat.zeros(1, 5, CvType.CV_64F), ProjectionType.PINHOLE);

		final Pose pose = CalibUtils.estimatePose(folder, "pano", new int[] {1, 2}, CalibUtils.createDetector(FeatureType.SIFT),
				CalibUtils.createMatcher(FeatureType.SIFT), CalibUtils.loadImage(folder, "photo.png", 7), camera, new float[] {1f, 2f});
		assertEquals(2, pose.getIndex());
		assertTrue(pose.isStable(5, -1.0), pose.describe());
	}

	@Test
	void ransacKeepsThePosesThatAgreeAndTheBestPairAmongThem() {
		final List<Pose> poses = new ArrayList<>();
		poses.add(pose(7, 0.0, 0));
		poses.add(pose(3, 0.5, 1));
		poses.add(pose(9, 30.0, 2));
		poses.add(pose(4, -0.4, 3));
		poses.add(pose(5, 0.1, 4));
		poses.add(pose(8, 0.3, 5));

		// The inliers are the indices set on the poses, not their list positions. The one left out
		// is index 9, at 30 degrees of yaw, while the other five lie within half a degree of zero.
		final RansacResult result = CalibUtils.ransac(poses, 5);
		assertEquals(Set.of(3, 4, 5, 7, 8), result.inliers);
		assertTrue(result.rms < 0.6, "rms " + result.rms);
		// bestPair gives list positions, not pose indices. Positions 0 and 4 are the poses with x
		// = 0 and x = 4, and their distance of 4.0 is the gap between those two translations.
		assertArrayEquals(new int[] {0, 4}, CalibUtils.bestPair(poses));
		assertEquals(4.0, CalibUtils.pairDistance(poses.get(0), poses.get(4), -1), 1e-9);

		assertEquals(Double.POSITIVE_INFINITY, CalibUtils.ransac(poses, 6).rms);
	}
}
