/*
 * Static helpers for equirectangular image work: sizing and scaling cells by latitude, sampling
 * coded colors from 3D points, writing a coded mosaic and its downsampled copies as PNG files, and
 * measuring the mean relative error between two coded images. writeMosaic draws the points into a
 * new image, saves it, then hands the same in-memory image to writePyramid, which writes two
 * smaller versions whose paths derive from the mosaic path. Log and file-name texts come from the
 * message table filled in the static initializer.
 */
package app.resource;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;

import annotations.Nullable;
import geom.IntPoint;
import geom.MutablePoint4;
import geom.Point2;
import unnamed.ColorCoder;
import unnamed.EquirectProjection;
import unnamed.ImageFormat;
import unnamed.ImageWriter;
import unnamed.Log;
import unnamed.MemoryStats;
import unnamed.ProgressWorker;

public class ImageTools {
    protected ImageTools() {
    }

    /**
     * stretch is radius times the cosine of the row's angle from the middle row, so s1 is that
     * parallel's circumference over ratio and s2 is half a meridian over ratio. With width 100,
     * height 100, row 50 and radius 1, ratio 1: cos(0) = 1, s1 ≈ 6.283, w = (int)(50 / 6.283) = 7,
     * and h = (int)(50 / 3.1416) = 15.
     */
    public static IntPoint computeSize(final int column, final int row, final int width, final int height,
                                       final double radius, final double ratio, final int minRes, final int reso) {
        final double stretch = Math.cos(Math.PI * (height / 2.0 - row) / height) * radius;
        final double s1 = 2.0 * Math.PI * stretch / ratio;
        final double s2 = Math.PI * radius / ratio;
        int w = (int) (0.5 * width / s1);
        int h = (int) (0.5 * height / s2);

        // The upper clamp runs first, so when minRes exceeds reso, the result is minRes.
        if (w > reso) {
            w = reso;
        }
        if (h > reso) {
            h = reso;
        }
        if (w < minRes) {
            w = minRes;
        }
        if (h < minRes) {
            h = minRes;
        }

        return new IntPoint(w, h);
    }

    /**
     * Uses the same latitude factor as computeSize but divides by the image size, giving arc
     * length per pixel: width 100, height 100, radius 1 and row 50 yield s1 ≈ 0.0628 and s2 ≈
     * 0.0314, while row 0 has cos(π/2) = 0 and so s1 = 0.
     */
    public static Point2 computeScale(final int column, final int row, final int width, final int height,
                                      final double radius) {
        final double stretch = Math.cos(Math.PI * (height / 2.0 - row) / height) * radius;
        final double s1 = 2.0 * Math.PI * stretch / width;
        final double s2 = Math.PI * radius / height;
        return new Point2(s1, s2);
    }

    /**
     * Returns 0 when the coder's major value exceeds 1; otherwise it returns the code computed at
     * the centre point 0.5, 0.5.
     */
    public static int measure(final float quality, final ColorFormat codec, final PointFormat method) {
        final ColorCoder coder = new ColorCoder(codec, quality);
        if (coder.getMajor() > 1) {
            return 0;
        }
        return coder.computeCode(0.5, 0.5, codec, method);
    }

    /**
     * distance is the Euclidean length of (x, y, z); the projection gives the pixel position in a
     * w by h image, and renderCoded combines both.
     */
    public static int sampleAt(final float x, final float y, final float z, final int w, final int h, final ColorFormat codec) {
        final double distance = Math.sqrt(x * x + y * y + z * z);
        final Point2 point = EquirectProjection.sphereToPlane(x, y, z, w, h);
        return ColorCoder.renderCoded(codec, distance, point.x, point.y, w, h);
    }

    public static void writeMosaic(final ProgressWorker progressWorker, final float mult, final List<MutablePoint4> points, String mosaicFile, final String stub, final int reso, final boolean pyramid, final ColorFormat codec, final PointFormat method) {
        final long startTime = Calendar.getInstance().getTimeInMillis();

        final BufferedImage resultImg;
        // The image is reso wide and reso / 2 tall, the 2:1 shape of a full equirectangular frame,
        // for example 4096 × 2048; an alpha channel is added only when the codec has one.
        if (codec.hasAlpha()) {
            resultImg = new BufferedImage(reso, reso / 2, BufferedImage.TYPE_INT_ARGB);
        } else {
            resultImg = new BufferedImage(reso, reso / 2, BufferedImage.TYPE_INT_RGB);
        }

        final CodedImage image = CodedImage.of(resultImg, codec);
        // CodedImage.of can return null, and in that case nothing is drawn or written.
        if (image == null) {
            Log.logger.error(messages[8]);
            return;
        }

        for (final MutablePoint4 point : points) {
            image.drawPoint(point.x, point.y, point.z, method);
        }

        // A trailing suffix is cut from the name before the mosaic suffix and the PNG extension
        // are appended.
        if (mosaicFile.endsWith(messages[13])) {
            mosaicFile = mosaicFile.substring(0, mosaicFile.length() - messages[2].length());
        }
        final String imgExtension = ImageFormat.PNG.getExtension();
        final Path file = Paths.get(mosaicFile + messages[9] + imgExtension);
        ImageWriter.write(resultImg, file.toFile(), ImageFormat.PNG);
        // Logs the time elapsed since startTime.
        MemoryStats.formatLogLine(messages[1], startTime);

        writePyramid(image, file);
    }

    /**
     * Writes two downsampled PNGs, the first resolution pixels wide and the second half that.
     * Width above 5000 gives 4096 and 2048, and any other width gives 2048 and 1024. Widths of at
     * most 2048 only trigger a warning and are still resampled.
     */
    public static void writePyramid(@Nullable final CodedImage image, final Path path) {
        if (image == null) {
            Log.logger.error(messages[5]);
            return;
        }
        if (image.getWidth() <= 2048) { //TODO: magic number
            Log.logger.warn(messages[3] + path + messages[12] + image.getWidth());
        }
        int resolution = 2048; //TODO: magic number
        if (image.getWidth() > 5000) {
            resolution = 4096; //TODO: magic number
        }
        // Each path is made by replacing one name part of the previous path, so the output names
        // depend on that part being present.
        final Path pathDepth0 = Paths.get(path.toString().replace(messages[6], messages[15]));
        final CodedImage im1 = CodedImage.resample(image, resolution, false);
        final Path pathDepth1 = pathDepth0;
        ImageWriter.write(im1.toImage(), pathDepth1.toFile(), ImageFormat.PNG);

        final CodedImage im2 = CodedImage.resample(im1, resolution / 2, false);
        final Path pathDepth2 = Paths.get(pathDepth1.toString().replace(messages[14], messages[7]));
        ImageWriter.write(im2.toImage(), pathDepth2.toFile(), ImageFormat.PNG);
    }

    /**
     * @return <b>the relative differential error</b> computed between two images
     */
    public static double compareImages(CodedImage first, CodedImage second) {
        // Only widths are checked: the wider image is resampled down to the narrower width, and
        // the loops then read both images at first's coordinates.
        if (first.getWidth() != second.getWidth()) {
            Log.logger.warn(messages[4]);
            if (first.getWidth() > second.getWidth()) {
                first = CodedImage.resample(first, second.getWidth(), true);
            }
            if (second.getWidth() > first.getWidth()) {
                second = CodedImage.resample(second, first.getWidth(), true);
            }
        }

        // Per-pixel errors; entries stay 0 where a pixel is not counted.
        final float[][] e = new float[first.getWidth()][first.getHeight()];
        Log.logger.debug(String.format(messages[11], first.getWidth(), first.getHeight()));

        float err = 0;
        float emax = 1e-10f;
        int validCount = 0;
        for (int i = 0; i < first.getWidth(); i++) {
            for (int j = 0; j < first.getHeight(); j++) {
                final double c1 = first.valueAt(i, j);
                final double c2 = second.valueAt(i, j);

                // Pixels where either value is 0 are skipped, which also keeps c1 from being a
                // zero divisor; c1 = 4 and c2 = 3 give an error of 0.25.
                if (c1 != 0 && c2 != 0) {
                    final float error = (float) (Math.abs(c1 - c2) / c1);
                    err += error;
                    emax = Math.max(emax, error);
                    e[i][j] = error;
                    validCount++;
                }
            }
        }

        // With no counted pixel, the method returns 0 before dividing by validCount.
        if (validCount == 0) {
            Log.logger.error(messages[0]);
            return 0;
        }

        // relErr is the mean error over counted pixels; the log shows it and the counted share of
        // all pixels as percentages.
        final double relErr = err / validCount;
        Log.logger.debug(String.format(messages[10], 100 * relErr, 100f * validCount / first.getWidth() / first.getHeight()));

        final BufferedImage errorImage = new BufferedImage(first.getWidth(), first.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        for (int i = 0; i < first.getWidth(); i++) {
            for (int j = 0; j < first.getHeight(); j++) {
                // Each error is divided by the mean, so a pixel exactly at the mean maps to
                // toColor(1) and an uncounted pixel to toColor(0).
                errorImage.setRGB(i, j, ImageWriter.toColor(e[i][j] / (float) relErr).getRGB());
            }
        }

        return relErr;
    }

    /* Encrypted message table, decoded once at class load */
    private static final String[] messages;

    static {
        final String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int chunkLength = 38;
        int key = 114;
        int pos = 0;
        boolean lastPart = false;
        // The first block starts with a chunk of length 38 under key 114; after it ends, a second
        // block starts with chunk length 6 under key 127.
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos < data.length()) {
                // every further chunk is preceded by its length
                chunkLength = data.charAt(pos);
                pos++;
            } else if (!lastPart) {
                // the table continues in a second block with its own key
                lastPart = true;
                data = "";
                chunkLength = 6;
                key = 127;
                pos = 0;
            } else {
                break;
            }
        }
        messages = decoded;
    }

    private static String decode(final String chunk, final int key) {
        final int[] mask = {51, 83, 71, 38, 84, 65, 48};
        final char[] chars = chunk.toCharArray();
        int n = 0;
        do {
            chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
        } while (++n < chars.length);
        return new String(chars).intern();
    }
}
