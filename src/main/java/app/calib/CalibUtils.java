package app.calib;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;
import org.opencv.features2d.SIFT;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import geom.Matrix4;
import unnamed.ImageFormat;
import unnamed.ImageWriter;

/** Helpers of the calibration tools: image preparation for feature detection, key point files. */
public final class CalibUtils {

	/** The option flags of the calibration tools: none are set. */
	private static final String[] FLAGS = new String[0];

	static {
		// Runs once, when the class is first used, before any of its helpers.
		ImageWriter.init();
	}

	private CalibUtils() {
	}

	/** The option flags of the calibration tools. */
	public static String[] getFlags() {
		// A copy, so a caller that changes the array leaves the shared one as it is.
		return FLAGS.clone();
	}

	/**
	 * {@code image} made ready for feature detection: grey, 8 bits, its contrast stretched so that the given
	 * percentile of its grey values becomes white (values above it are clipped).
	 */
	public static Mat prepareImage(final Mat image, final int percentile) {
		// A one-channel image is used as it is, not copied. The input is still never changed,
		// because the result always comes from convertTo into a new matrix.
		Mat gray = image;
		if (image.channels() == 3) {
			gray = new Mat();
			Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGR2GRAY);
		} else if (image.channels() == 4) {
			gray = new Mat();
			Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGRA2GRAY);
		}
		// Deeper images are stretched so their minimum becomes 0 and their maximum 255, which the
		// 256-bin histogram below needs.
		if (gray.depth() != CvType.CV_8U) {
			final Mat scaled = new Mat();
			Core.normalize(gray, scaled, 0, 255, Core.NORM_MINMAX, CvType.CV_8U);
			gray = scaled;
		}
		final Mat hist = new Mat();
		// 256 bins over [0, 256), one for each 8-bit grey value.
		Imgproc.calcHist(List.of(gray), new MatOfInt(0), new Mat(), hist, new MatOfInt(256), new MatOfFloat(0, 256));
		final double total = gray.total();
		double count = 0;
		int level = 255;
		for (int v = 0; v < 256; v++) {
			count += hist.get(v, 0)[0];
			// Example: with 1000 pixels and percentile 99, level is the first grey value at which
			// 990 pixels are counted. Percentile 0 gives level 0.
			if (count >= total * percentile / 100.0) {
				level = v;
				break;
			}
		}
		final Mat result = new Mat();
		// CV_8U conversion saturates. With level 200 the factor is 1.275, and everything from 200
		// up becomes 255. Level 0 keeps factor 1 to avoid dividing by zero.
		gray.convertTo(result, CvType.CV_8U, level > 0 ? 255.0 / level : 1.0);
		return result;
	}

	/** Writes {@code keypoints} to a text file, one a line: x y size angle response octave class. */
	public static void writeKeyPoints(final String path, final MatOfKeyPoint keypoints) {
		final List<String> lines = new ArrayList<>();
		// Locale.ROOT keeps '.' as the decimal point whatever the default locale is, as
		// Float.parseFloat in readKeyPoints expects.
		for (final KeyPoint k : keypoints.toArray()) {
			lines.add(String.format(Locale.ROOT, "%s %s %s %s %s %d %d", k.pt.x, k.pt.y, k.size, k.angle, k.response,
					k.octave, k.class_id));
		}
		try {
			// Replaces any existing file.
			Files.write(Paths.get(path), lines, StandardCharsets.UTF_8);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads key points written by {@link #writeKeyPoints}. */
	public static MatOfKeyPoint readKeyPoints(final String path) {
		final List<KeyPoint> points = new ArrayList<>();
		try {
			for (final String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				final String[] v = line.trim().split("\\s+");
				// Lines with fewer than seven fields, such as blank lines, are skipped, and extra
				// fields are ignored. A field that is not a number throws NumberFormatException.
				if (v.length < 7) {
					continue;
				}
				points.add(new KeyPoint(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]),
						Float.parseFloat(v[3]), Float.parseFloat(v[4]), Integer.parseInt(v[5]), Integer.parseInt(v[6])));
			}
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		final MatOfKeyPoint result = new MatOfKeyPoint();
		result.fromList(points);
		return result;
	}

	/** The feature detector of {@code target}. */
	public static Feature2D createDetector(final FeatureType target) {
		// Every FeatureType gives SIFT; target is not looked at.
		return SIFT.create();
	}

	/** The matcher of the descriptors that {@link #createDetector} gives for {@code target} (L2 distance). */
	public static DescriptorMatcher createMatcher(final FeatureType target) {
		// BRUTEFORCE compares descriptors by L2 distance, which suits SIFT.
		return DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE);
	}

	/** The image {@code folder/name} (no features detected yet), under number {@code index}. */
	public static ImageFeatures loadImage(final Path folder, final String name, final int index) {
		final ImageFeatures features = new ImageFeatures();
		// IMREAD_UNCHANGED keeps alpha and bit depth. An unreadable file gives an empty matrix.
		features.image = Imgcodecs.imread(folder.resolve(name).toString(), Imgcodecs.IMREAD_UNCHANGED);
		features.imageIndex = index;
		return features;
	}

	/**
	 * The pose of the camera that took {@code image} relative to the panorama it matches best: each neighbour
	 * {@code folder/prefix + n + .jpg} is searched at each of {@code ratios} (the panorama shrunk by that factor) for
	 * features matching those of {@code image}; the essential matrix of the matched rays (the image's undistorted
	 * through {@code camera}, the panorama's turned to the mean direction of its matches) gives the pose. The result
	 * holds the inlier count, the panorama's number as index, the ratio as scale and the turn as angle; with no match it
	 * has a count of 0 and index -1.
	 */
	public static Pose estimatePose(final Path folder, final String prefix, final int[] neighbors,
			final Feature2D detector, final DescriptorMatcher matcher, final ImageFeatures image,
			final CameraModel camera, final float[] ratios) {
		Pose best = null;
		final int index = image.imageIndex;
		if (!image.image.empty()) {
			image.detect(image.image, detector, 99);
		}
		// Put back after detect, so the image keeps the number it was loaded under.
		image.imageIndex = index;
		for (int k = 0; k < neighbors.length && !image.descriptors.empty(); k++) {
			final int n = neighbors[k];
			final Mat panorama = Imgcodecs.imread(folder.resolve(prefix + n + ImageFormat.JPG.extension()).toString());
			if (panorama.empty()) {
				continue;
			}
			for (final float ratio : ratios) {
				Mat scaled = panorama;
				if (ratio != 1f) {
					scaled = new Mat();
					// A ratio of 2 turns a 4000x2000 panorama into 2000x1000. INTER_AREA suits
					// shrinking.
					Imgproc.resize(panorama, scaled, new Size(panorama.width() / ratio, panorama.height() / ratio), 0, 0,
							Imgproc.INTER_AREA);
				}
				final ImageFeatures other = new ImageFeatures();
				other.detect(scaled, detector, 99);
				final Pose pose = relativePose(image, other, camera, matcher);
				// Strict '>' keeps the earliest neighbour and ratio among equal counts.
				if (pose != null && (best == null || pose.getCount() > best.getCount())) {
					pose.setIndex(n);
					pose.setScale(ratio);
					best = pose;
				}
			}
		}
		// The fallback has count 0 and, from the Pose constructor, index -1.
		return best != null ? best : new Pose(Mat.eye(4, 4, CvType.CV_64F), 0);
	}

	/** The pose of {@code image}'s camera seen from the panorama {@code panorama}; null when too few features match. */
	private static Pose relativePose(final ImageFeatures image, final ImageFeatures panorama,
			final CameraModel camera, final DescriptorMatcher matcher) {
		if (image.descriptors.empty() || panorama.descriptors.empty()) {
			return null;
		}
		final List<MatOfDMatch> matches = new ArrayList<>();
		// The two nearest neighbours are needed for the ratio test below.
		matcher.knnMatch(image.descriptors, panorama.descriptors, matches, 2);
		final KeyPoint[] fromImage = image.keypoints.toArray();
		final KeyPoint[] fromPanorama = panorama.keypoints.toArray();
		final List<Point> imagePoints = new ArrayList<>();
		final List<Point> panoramaPoints = new ArrayList<>();
		final Set<Integer> used = new HashSet<>();
		double sin = 0;
		double cos = 0;
		final int width = panorama.image.width();
		for (final MatOfDMatch pair : matches) {
			final DMatch[] m = pair.toArray();
			// A match is kept only when its best distance is at most 0.75 of the second best. Each
			// panorama feature is used once, by its first match.
			if (m.length < 2 || m[0].distance > 0.75 * m[1].distance || !used.add(m[0].trainIdx)) {
				continue;
			}
			imagePoints.add(fromImage[m[0].queryIdx].pt);
			final Point p = fromPanorama[m[0].trainIdx].pt;
			panoramaPoints.add(p);
			// x is taken as an angle around the panorama (x / width of a full turn). Summing sine
			// and cosine gives a circular mean, so matches at 0.05 and 0.95 of the width average
			// to the seam, not the middle.
			sin += Math.sin(2 * Math.PI * p.x / width);
			cos += Math.cos(2 * Math.PI * p.x / width);
		}
		// the panorama is seen as a pinhole camera turned to the mean direction of the matches
		final double angle = Math.atan2(sin, cos);
		final List<Point> front = new ArrayList<>();
		final List<Point> frontImage = new ArrayList<>();
		for (int i = 0; i < panoramaPoints.size(); i++) {
			// Only points within about 75.5 degrees of the mean direction (cos > 0.25) are kept,
			// since a pinhole view cannot hold rays at 90 degrees or more.
			if (Math.cos(2 * Math.PI * panoramaPoints.get(i).x / width - angle) > 0.25) {
				front.add(panoramaPoints.get(i));
				frontImage.add(imagePoints.get(i));
			}
		}
		if (front.size() < 8) {
			return null;
		}
		// This one focal length, the camera's x one, and principal point (0, 0) are passed for
		// both point sets to findEssentialMat and recoverPose.
		final float focal = (float) camera.getFocalX();
		final MatOfPoint2f rays = new Undistorter(panorama.keypoints,
				new CameraModel(camera.intrinsicMatrix, camera.distortion, ProjectionType.PANORAMIC))
				.toPanoramicRays(front, new Size(width, panorama.image.height()), focal, (float) angle);
		final MatOfPoint2f undistorted = new Undistorter(image.keypoints, camera).undistortPoints(frontImage, focal);
		final Mat mask = new Mat();
		// RANSAC with 0.999 confidence, a 1 pixel threshold and at most 1000 iterations. mask
		// marks its inliers and is handed on to recoverPose.
		final Mat essential = Calib3d.findEssentialMat(undistorted, rays, focal, new Point(0, 0), Calib3d.RANSAC, 0.999,
				1.0, 1000, mask);
		// findEssentialMat may return several 3x3 solutions stacked, or none. Only the first is
		// used.
		if (essential.rows() < 3) {
			return null;
		}
		final Mat rotation = new Mat();
		final Mat translation = new Mat();
		// Returns the number of inliers that also lie in front of both cameras.
		final int inliers = Calib3d.recoverPose(essential.rowRange(0, 3), undistorted, rays, rotation, translation, focal,
				new Point(0, 0), mask);
		final Mat rotationVector = new Mat();
		// The Pose constructor takes a rotation vector and turns it back into a matrix.
		Calib3d.Rodrigues(rotation, rotationVector);
		return new Pose(rotationVector, translation, inliers, (float) angle);
	}

	/**
	 * The poses that agree with one another: each pose is tried as the model, the poses within
	 * {@value #AGREEMENT_DEGREES} degrees of it ({@link #matchError}) are its inliers; the model with most inliers (at
	 * least {@code minInliers}; the lower RMS error among equals) wins. Without one the RMS error is infinite.
	 */
	public static RansacResult ransac(final List<Pose> poses, final int minInliers) {
		double bestRms = Double.POSITIVE_INFINITY;
		Set<Integer> best = new TreeSet<>();
		for (final Pose model : poses) {
			final Matrix4 transform = model.toTransform();
			final Set<Integer> inliers = new TreeSet<>();
			double sum = 0;
			for (final Pose pose : poses) {
				final double error = matchError(transform, pose.toTransform());
				if (error < AGREEMENT_DEGREES) {
					// Inliers are keyed by pose index. Poses sharing an index count once in the
					// set, though each adds to the sum.
					inliers.add(pose.getIndex());
					sum += error * error;
				}
			}
			// A model is normally its own inlier with error 0. An empty inlier set gives NaN here,
			// and that never beats bestRms.
			final double rms = Math.sqrt(sum / inliers.size());
			// More inliers wins. At equal counts the lower RMS wins, and the earlier model stays
			// on a tie.
			if (inliers.size() >= minInliers
					&& (inliers.size() > best.size() || inliers.size() == best.size() && rms < bestRms)) {
				best = inliers;
				bestRms = rms;
			}
		}
		return new RansacResult(bestRms, best);
	}

	/** Greatest rotation (degrees) between poses that {@link #ransac} counts as agreeing. */
	static final double AGREEMENT_DEGREES = 2.0;

	/** The positions in {@code poses} of the two poses that agree best ({@link #matchError}). */
	public static int[] bestPair(final List<Pose> poses) {
		// With one pose both positions are 0. With none, the second is -1.
		final int[] pair = {0, Math.min(1, poses.size() - 1)};
		double least = Double.POSITIVE_INFINITY;
		for (int i = 0; i < poses.size(); i++) {
			for (int j = i + 1; j < poses.size(); j++) {
				final double error = matchError(poses.get(i).toTransform(), poses.get(j).toTransform());
				// Strict '<' keeps the first pair among equal errors.
				if (error < least) {
					least = error;
					pair[0] = i;
					pair[1] = j;
				}
			}
		}
		return pair;
	}

	/** The distance between the positions of {@code a} and {@code b}: along axis 0-2, or in space when axis is below 0. */
	public static double pairDistance(final Pose a, final Pose b, final int axis) {
		final double[] ta = a.getTranslation();
		final double[] tb = b.getTranslation();
		// Axis 0, 1 or 2 picks x, y or z. An axis above 2 throws ArrayIndexOutOfBoundsException.
		if (axis >= 0) {
			return Math.abs(ta[axis] - tb[axis]);
		}
		return Math.sqrt((ta[0] - tb[0]) * (ta[0] - tb[0]) + (ta[1] - tb[1]) * (ta[1] - tb[1])
				+ (ta[2] - tb[2]) * (ta[2] - tb[2]));
	}

	/** The angle (degrees) of the rotation between the rotations of {@code a} and {@code b}, their scale left out. */
	public static double matchError(final Matrix4 a, final Matrix4 b) {
		double trace = 0;
		for (int k = 0; k < 3; k++) {
			double dot = 0;
			double na = 0;
			double nb = 0;
			for (int r = 0; r < 3; r++) {
				dot += a.getElement(r, k) * b.getElement(r, k);
				na += a.getElement(r, k) * a.getElement(r, k);
				nb += b.getElement(r, k) * b.getElement(r, k);
			}
			// Dividing by the column norms cancels any scale. The sum is the trace of the rotation
			// between a and b.
			trace += dot / Math.sqrt(na * nb);
		}
		// Clamped because rounding can push the cosine past 1, and acos would then give NaN. A
		// trace of 3 gives 0 degrees, a trace of 1 gives 90.
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, (trace - 1) / 2))));
	}

	/** How near the positions of {@code a} and {@code b} are: 1 / (1 + their distance), 1 where they meet. */
	public static double matchScore(final Matrix4 a, final Matrix4 b) {
		final double dx = a.m03 - b.m03;
		final double dy = a.m13 - b.m13;
		final double dz = a.m23 - b.m23;
		// Only the translation column counts. A distance of 1 gives 0.5, and 3 gives 0.25.
		return 1 / (1 + Math.sqrt(dx * dx + dy * dy + dz * dz));
	}
}
