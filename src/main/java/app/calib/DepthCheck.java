package app.calib;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point;
import org.opencv.core.Point3;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.SIFT;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import app.resource.CodedImage;
import geom.FloatVector3;
import unnamed.EquirectProjection;

/**
 * The depth check of {@link ImageInpainter}: reads the reference image of a frame and scores a scan's image with its
 * depth panorama against it, as the pose of the reference camera found from matched features.
 */
final class DepthCheck {

	/** Fewest matches with depth that a pose is looked for from. */
	private static final int MIN_MATCHES = 6;

	private DepthCheck() {
	}

	/**
	 * The image {@code dir/prefix + name + suffix}, converted to {@code bits} bits a channel (8 or 16) and
	 * {@code channels} channels (1, 3 or 4); an empty matrix when it cannot be read.
	 */
	static Mat loadMat(final Path dir, final String name, final int bits, final String prefix, final int channels,
			final String suffix) {
		final Mat mat = Imgcodecs.imread(dir.resolve(prefix + name + suffix).toString(), Imgcodecs.IMREAD_UNCHANGED);
		if (mat.empty()) {
			return mat;
		}
		Mat result = mat;
		// Any bits value other than 8 is taken as 16.
		final int depth = bits == 8 ? CvType.CV_8U : CvType.CV_16U;
		if (result.depth() != depth) {
			final Mat converted = new Mat();
			// From 16 to 8 bits the values are divided by 256, so 65535 becomes 255. From any
			// other depth they are multiplied by 256, so 255 becomes 65280.
			result.convertTo(converted, depth, result.depth() == CvType.CV_16U ? 1.0 / 256 : 256.0);
			result = converted;
		}
		if (result.channels() != channels) {
			final Mat converted = new Mat();
			Imgproc.cvtColor(result, converted, colorConversion(result.channels(), channels));
			result = converted;
		}
		return result;
	}

	/**
	 * Any channel count other than 1 or 3 is treated as 4. From grey, any target but 4 gives BGR;
	 * from BGR, any target but 4 gives grey.
	 */
	private static int colorConversion(final int from, final int to) {
		if (from == 1) {
			return to == 4 ? Imgproc.COLOR_GRAY2BGRA : Imgproc.COLOR_GRAY2BGR;
		}
		if (from == 3) {
			return to == 4 ? Imgproc.COLOR_BGR2BGRA : Imgproc.COLOR_BGR2GRAY;
		}
		return to == 3 ? Imgproc.COLOR_BGRA2BGR : Imgproc.COLOR_BGRA2GRAY;
	}

	/**
	 * The pose of the camera that took {@code reference}, relative to the scan whose image is {@code image} and whose
	 * distances {@code depth} holds (an equirectangular panorama of the same size, z up): SIFT features of the two
	 * images are matched, each match with a distance becomes a 3D point, and the pose is solved with RANSAC for a
	 * pinhole camera with a 90 degree field of view. The count of the result is the number of inlier matches (0 when
	 * too few features match); its axes are those of a camera facing the middle of the panorama (right along the
	 * image's width, down its height), so an upright reference camera keeps its second row near (0, 1, 0).
	 */
	static Pose score(final Mat image, final Mat reference, final CodedImage depth) {
		final SIFT sift = SIFT.create();
		final MatOfKeyPoint imagePoints = new MatOfKeyPoint();
		final Mat imageDescriptors = new Mat();
		// Both images are stretched to their 99th percentile grey value before detection, so
		// differing exposure matters less.
		sift.detectAndCompute(CalibUtils.prepareImage(image, 99), new Mat(), imagePoints, imageDescriptors);
		final MatOfKeyPoint referencePoints = new MatOfKeyPoint();
		final Mat referenceDescriptors = new Mat();
		sift.detectAndCompute(CalibUtils.prepareImage(reference, 99), new Mat(), referencePoints, referenceDescriptors);

		final List<Point3> objects = new ArrayList<>();
		final List<Point> pixels = new ArrayList<>();
		if (!imageDescriptors.empty() && !referenceDescriptors.empty()) {
			final List<MatOfDMatch> matches = new ArrayList<>();
			DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE).knnMatch(imageDescriptors, referenceDescriptors,
					matches, 2);
			final KeyPoint[] fromImage = imagePoints.toArray();
			final KeyPoint[] fromReference = referencePoints.toArray();
			// These scale image pixels to depth pixels when the sizes differ. For a 4096-wide
			// image and 2048-wide depth, sx is 0.5, so x 1000.7 falls in column 500.
			final double sx = (double) depth.getWidth() / image.width();
			final double sy = (double) depth.getHeight() / image.height();
			final FloatVector3 ray = new FloatVector3();
			final Set<Integer> used = new HashSet<>();
			for (final MatOfDMatch pair : matches) {
				final DMatch[] m = pair.toArray();
				// unclear matches, and further matches of one reference feature, are left out
				if (m.length < 2 || m[0].distance > 0.75 * m[1].distance || !used.add(m[0].trainIdx)) {
					continue;
				}
				final Point p = fromImage[m[0].queryIdx].pt;
				// Clamped so coordinates at the right or bottom edge stay inside the depth
				// panorama.
				final int x = Math.min(depth.getWidth() - 1, (int) (p.x * sx));
				final int y = Math.min(depth.getHeight() - 1, (int) (p.y * sy));
				final double distance = depth.getDepth(x, y);
				// A pixel of depth 0 gives no 3D point.
				if (distance == 0.0) {
					continue;
				}
				// The +0.5 takes the ray through the pixel's centre.
				EquirectProjection.pixelToVectorInto(x + 0.5, y + 0.5, depth.getWidth(), depth.getHeight(), ray);
				// camera axes (right, down, forward) of a camera facing the middle of the panorama, as its image shows
				objects.add(new Point3(ray.y * distance, -ray.z * distance, ray.x * distance));
				pixels.add(fromReference[m[0].trainIdx].pt);
			}
		}
		// The result is the identity with count 0, and index -1 from the Pose constructor.
		if (objects.size() < MIN_MATCHES) {
			return new Pose(Mat.eye(4, 4, CvType.CV_64F), 0);
		}
		// A focal length of half the width gives a 90 degree horizontal field of view: a 1920-wide
		// reference has focal 960, and 960 / 960 = tan 45 degrees.
		final double focal = reference.width() / 2.0;
		final Mat camera = Mat.eye(3, 3, CvType.CV_64F);
		camera.put(0, 0, focal, 0, reference.width() / 2.0, 0, focal, reference.height() / 2.0, 0, 0, 1);
		final Mat rotation = new Mat();
		final Mat translation = new Mat();
		final Mat inliers = new Mat();
		final MatOfPoint3f objectPoints = new MatOfPoint3f();
		objectPoints.fromList(objects);
		final MatOfPoint2f imagePixels = new MatOfPoint2f();
		imagePixels.fromList(pixels);
		// No distortion and no initial guess. 200 iterations, a 3 pixel reprojection threshold and
		// 0.99 confidence.
		final boolean found = Calib3d.solvePnPRansac(objectPoints, imagePixels, camera, new MatOfDouble(), rotation,
				translation, false, 200, 3.0f, 0.99, inliers);
		if (!found) {
			return new Pose(Mat.eye(4, 4, CvType.CV_64F), 0);
		}
		// rotation is a rotation vector, as the constructor expects. An angle of 0 adds no turn
		// about Y, but the constructor still applies its axis flip.
		return new Pose(rotation, translation, inliers.rows(), 0f);
	}
}
