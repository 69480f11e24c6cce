package app.calib;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.imgproc.Imgproc;

import unnamed.ImageWriter;

/** Helpers of the calibration tools: image preparation for feature detection, key point files. */
public final class CalibUtils {

	/** The option flags of the calibration tools: none are set. */
	private static final String[] FLAGS = new String[0];

	static {
		ImageWriter.init();
	}

	private CalibUtils() {
	}

	/** The option flags of the calibration tools. */
	public static String[] getFlags() {
		return FLAGS.clone();
	}

	/**
	 * {@code image} made ready for feature detection: grey, 8 bits, its contrast stretched so that the given
	 * percentile of its grey values becomes white (values above it are clipped).
	 */
	public static Mat prepareImage(final Mat image, final int percentile) {
		Mat gray = image;
		if (image.channels() == 3) {
			gray = new Mat();
			Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGR2GRAY);
		} else if (image.channels() == 4) {
			gray = new Mat();
			Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGRA2GRAY);
		}
		if (gray.depth() != CvType.CV_8U) {
			final Mat scaled = new Mat();
			Core.normalize(gray, scaled, 0, 255, Core.NORM_MINMAX, CvType.CV_8U);
			gray = scaled;
		}
		final Mat hist = new Mat();
		Imgproc.calcHist(List.of(gray), new MatOfInt(0), new Mat(), hist, new MatOfInt(256), new MatOfFloat(0, 256));
		final double total = gray.total();
		double count = 0;
		int level = 255;
		for (int v = 0; v < 256; v++) {
			count += hist.get(v, 0)[0];
			if (count >= total * percentile / 100.0) {
				level = v;
				break;
			}
		}
		final Mat result = new Mat();
		gray.convertTo(result, CvType.CV_8U, level > 0 ? 255.0 / level : 1.0);
		return result;
	}

	/** Writes {@code keypoints} to a text file, one a line: x y size angle response octave class. */
	public static void writeKeyPoints(final String path, final MatOfKeyPoint keypoints) {
		final List<String> lines = new ArrayList<>();
		for (final KeyPoint k : keypoints.toArray()) {
			lines.add(String.format(Locale.ROOT, "%s %s %s %s %s %d %d", k.pt.x, k.pt.y, k.size, k.angle, k.response,
					k.octave, k.class_id));
		}
		try {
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
}
