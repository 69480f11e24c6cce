package app.calib;

import annotations.NotNull;

import app.resource.CodedImage;
import app.resource.ColorFormat;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Range;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import unnamed.Log;

public class ImageInpainter {
    private static final String[] STRINGS;

    static {
        // The string table is stored encoded in two packed blocks, each part prefixed by its length.
        final String[] decoded = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\u0004';
        int pos = -1;
        int key = 92;
        boolean lastBlock = false;
        while (true) {
            pos++;
            if (pos + partLength > packedLength) break;
            final String part = packed.substring(pos, pos + partLength);
            decoded[count++] = decode(part, key);
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            partLength = '\u0013';
            pos = -1;
            key = 70;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    private static String decode(final String part, final int key) {
        final char[] chars = part.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 25;
                    break;
                case 4:
                    mask = 66;
                    break;
                case 5:
                    mask = 55;
                    break;
                default:
                    mask = 114;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public static void main(String[] args) {
        unnamed.ImageWriter.init();

        int mode = 5;
        if (mode == 3) {
            tiled();
            return;
        }
        if (mode != 4) {
            return;
        }
        multiScale();
    }

    private static void multiScale() {
        final Path destination = Paths.get(STRINGS[18]);

        for (int i = 0; i < 195; i++) {
            final Path depthPath = destination.resolve(String.format(STRINGS[16], i, i));

            final Path imagePath = destination.resolve(String.format(STRINGS[15], i, i));
            final String dstPath = String.format(STRINGS[10], i, i);

            final BufferedImage img;
            try {
                img = ImageIO.read(imagePath.toFile());
            } catch (final IOException ignored) {
                Log.volumetrics.error(STRINGS[7]);
                return;
            }
            final CodedImage cImg = CodedImage.fromImage(img, ColorFormat.FORMAT_V1);

            final Mat disparity = Imgcodecs.imread(depthPath.toString(), Imgcodecs.IMREAD_UNCHANGED);
            final Mat bestImage = DepthCheck.loadMat(destination, dstPath, 8, "", 4, STRINGS[17]);

            if (disparity.empty() || bestImage.empty()) {
                Log.volumetrics.error(STRINGS[4]);
                continue;
            }

            Pose score = DepthCheck.score(disparity, bestImage, cImg);
            if (!score.isStable(10, 0.9)) {
                Log.volumetrics.info(STRINGS[23] + i + STRINGS[9] + i + STRINGS[22]);

                Mat half = new Mat(disparity.height() / 2, disparity.width() / 2, disparity.type());
                score = DepthCheck.score(half, bestImage, downsampleByMinimum(disparity, cImg, half));

                if (!score.isStable(10, 0.9)) {
                    Log.volumetrics.info(STRINGS[19] + i + STRINGS[8] + i + STRINGS[5]);

                    half = new Mat(disparity.height() / 2, disparity.width() / 2, disparity.type());
                    score = DepthCheck.score(half, bestImage, downsampleByMinimum(disparity, cImg, half));
                }
            }

            if (!score.isStable(10, 0.9)) {
                Log.volumetrics.info(STRINGS[19] + i + STRINGS[8] + i + STRINGS[6]);
                continue;
            }

            Log.volumetrics.info(STRINGS[19] + i + STRINGS[8] + i + "\n" + score.describe());
        }
    }

    private static void tiled() {
        final Path destination = Paths.get(STRINGS[2]);

        for (int i = 0; i < 195; i++) {
            final Path depthPath = destination.resolve(String.format(STRINGS[20], i, i));

            final Path imagePath = destination.resolve(String.format(STRINGS[11], i, i));
            final String dstPath = String.format(STRINGS[21], i, i);

            final BufferedImage img;
            try {
                img = ImageIO.read(imagePath.toFile());
            } catch (final IOException ignored) {
                return;
            }
            final CodedImage cImg = CodedImage.fromImage(img, ColorFormat.FORMAT_V1);

            final Mat disparity = Imgcodecs.imread(depthPath.toString(), Imgcodecs.IMREAD_UNCHANGED);
            final Mat bestImage = DepthCheck.loadMat(destination, dstPath, 8, "", 4, STRINGS[0]);

            if (disparity.empty() || bestImage.empty()) {
                Log.volumetrics.error(STRINGS[13]);
                continue;
            }

            Pose score = DepthCheck.score(disparity, bestImage, cImg);
            if (!score.isStable(10, 0.9)) {
                Log.volumetrics.info(STRINGS[3] + i + STRINGS[1] + i);

                score = DepthCheck.score(inpaintTiles(disparity, computeValidMask(cImg)), bestImage, cImg);
            }

            if (!score.isStable(10, 0.9)) {
                Log.volumetrics.info(STRINGS[24] + i + STRINGS[14] + i);
            }
        }
    }

    // Inpaints the image in overlapping tiles and stitches the tile centres back together.
    private static Mat inpaintTiles(final Mat src, final Mat mask) {
        Mat fullImage = null;

        final int tileSize = 108;
        final int overlap = 10;

        final int tilesY = (src.height() - 1) / tileSize + 1;
        final int tilesX = (src.width() - 1) / tileSize + 1;
        for (int ytiles = 0; ytiles < tilesY; ytiles++) {
            Mat row = null;
            final int minY = Math.max(ytiles * tileSize - overlap, 0);
            final int maxY = Math.min((ytiles * tileSize) + tileSize + overlap, src.height());

            final int fromYMinusMin = (ytiles * tileSize - minY);
            final int toYMinusMax = (ytiles * tileSize + tileSize - minY);

            final Range yRange = new Range(minY, maxY);
            final Range fromYRange = new Range(fromYMinusMin, Math.min(toYMinusMax, maxY - minY));

            for (int xTiles = 0; xTiles < tilesX; xTiles++) {
                final int minX = Math.max(xTiles * tileSize - overlap, 0);
                final int maxX = Math.min((xTiles * tileSize) + tileSize + overlap, src.width());

                final int fromXMinusMin = (xTiles * tileSize - minX);
                final int toXMinusMax = (xTiles* tileSize + tileSize - minX);

                final Range xRange = new Range(minX, maxX);
                final Range fromXRange = new Range(fromXMinusMin, Math.min(toXMinusMax, maxX - minX));

                final Mat srcTail = src.submat(yRange, xRange);
                final Mat maskTail = mask.submat(yRange, xRange);
                final Mat dstTail = new Mat(srcTail.size(), CvType.CV_8UC3);

                Photo.inpaint(srcTail, maskTail, dstTail, 5, Photo.INPAINT_TELEA);

                if (row == null) {
                    row = dstTail.submat(fromYRange, fromXRange);
                    continue;
                }
                final Mat tail = dstTail.submat(fromYRange, fromXRange);
                Core.hconcat(Arrays.asList(row, tail), row);
            }

            if (fullImage == null) {
                fullImage = row;
                continue;
            }

            Core.vconcat(Arrays.asList(fullImage, row), fullImage);
        }
        return fullImage;
    }

    // Halves the image, keeping from each 2x2 block the pixel with the smallest depth.
    @NotNull
    private static CodedImage downsampleByMinimum(@NotNull final Mat disparity, @NotNull final CodedImage orig, @NotNull final Mat dstDiparity) {
        if (disparity.height() != orig.getHeight() || disparity.width() != orig.getWidth()) {
            Log.volumetrics.error(STRINGS[12]);
            return orig;
        }

        final int width = disparity.width() / 2;
        final int height = disparity.height() / 2;

        final Mat disparityCopy = toDepthMat(orig);

        final Mat original = ImShow.toMat(orig.getImage());
        final Mat validMask = new Mat(height, width, original.type());

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // index 0..3 of the chosen pixel within the 2x2 block
                int currVal = 0;

                if (disparityCopy.get(i * 2, j * 2 + 1)[0] < disparityCopy.get((i * 2 + currVal / 2), (j * 2 + currVal % 2))[0])
                    currVal = 1;

                if (disparityCopy.get(i * 2 + 1, j * 2)[0] < disparityCopy.get((i * 2 + currVal / 2), (j * 2 + currVal % 2))[0])
                    currVal = 2;

                if (disparityCopy.get(i * 2 + 1, j * 2 + 1)[0] < disparityCopy.get((i * 2 + currVal / 2), (j * 2 + currVal % 2))[0])
                    currVal = 3;

                validMask.put(i, j, original.get(i * 2 + currVal / 2, j * 2 + currVal % 2));
                dstDiparity.put(i, j, disparity.get(i * 2 + currVal / 2, j * 2 + currVal % 2));
            }
        }

        return CodedImage.fromImage(ImShow.toBufferedImage(validMask), ColorFormat.FORMAT_V1);
    }

    // Missing depth (0) becomes infinity so that it never wins the minimum.
    private static Mat toDepthMat(final CodedImage image) {
        final Mat mat = new Mat(image.getHeight(), image.getWidth(), CvType.CV_32F);

        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                final double depth = image.getDepth(x, y);
                mat.put(y, x, depth == 0.0 ? Double.POSITIVE_INFINITY : depth);
            }
        }

        return mat;
    }

    // Marks missing depth and local outliers (far above the weighted local mean) with 255.
    private static Mat computeValidMask(final CodedImage image) {
        final Mat disparity = new Mat(image.getHeight(), image.getWidth(), CvType.CV_32F);
        final Mat validMask = new Mat(image.getHeight(), image.getWidth(), CvType.CV_8UC1);

        final Mat mean = new Mat(image.getHeight(), image.getWidth(), CvType.CV_32F);
        final Mat meanSquared = new Mat(image.getHeight(), image.getWidth(), CvType.CV_32F);
        final Mat variance = new Mat(image.getHeight(), image.getWidth(), CvType.CV_32F);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                final double depth = image.getDepth(x, y);
                disparity.put(y, x, depth);
                validMask.put(y, x, depth == 0.0 ? 0.0 : 1.0 );
            }
        }

        Imgproc.GaussianBlur(disparity, mean,
                new Size(7, 7), 0);
        validMask.convertTo(meanSquared, CvType.CV_32F);
        Imgproc.GaussianBlur(meanSquared, meanSquared,
                new Size(7, 7), 0);

        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                final double msq = meanSquared.get(y, x)[0];
                final double meanSq = msq > 0.0001 ? msq : 0.0001;
                final double tMean = mean.get(y, x)[0] / meanSq;

                final double d = disparity.get(y, x)[0] - tMean;
                variance.put(y, x, (disparity.get(y, x)[0] == 0.0 ? 0.0 : (d * d)));
            }
        }

        Imgproc.GaussianBlur(variance, variance,
                new Size(7, 7), 0);

        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                final double msq = meanSquared.get(y, x)[0];
                final double meanSq = msq > 0.0001 ? msq : 0.0001;
                final double tMean = mean.get(y, x)[0] / meanSq;

                final double tStdDev = Math.sqrt(variance.get(y, x)[0] / meanSq);

                final boolean bad = (disparity.get(y, x)[0] == 0 || ((tStdDev > 0.05) && (disparity.get(y, x)[0] > tMean + tStdDev / 8.0)));
                validMask.put(y, x, bad ? 255 : 0);
            }
        }
        return validMask;
    }
}
