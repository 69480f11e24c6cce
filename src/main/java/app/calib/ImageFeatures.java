/*
 * Holds one image with its detected keypoints and descriptors, plus an optional image index, focal
 * value, angles and intrinsics. Instances are built from given values, by running a Feature2D
 * detector, by reading three files, or through loadOrCompute, which reads the files when all three
 * exist and otherwise detects and writes them. Every load or detect starts with reset, so no field
 * keeps a value from an earlier call. File names come from format strings in a static table that
 * is filled once in the static block, before any instance exists.
 */
package app.calib;

import java.nio.file.Files;
import java.nio.file.Path;

import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.Feature2D;
import org.opencv.imgcodecs.Imgcodecs;

import unnamed.Log;

public class ImageFeatures
{
    /**
     * -1 marks the index and focal value as unset; reset restores the same values.
     */
    int imageIndex = -1;
    double focal = -1;
    Mat image = null;
    double[] angles = null;
    /**
     * Starts as an empty object because detectAndCompute fills descriptors and keypoints in place
     * as output arguments.
     */
    Mat descriptors = new Mat();
    MatOfKeyPoint keypoints = new MatOfKeyPoint();
    double[] intrinsics = null;

    /**
     * Index 0, 1 and 4 are format patterns taking the name and the index for the descriptor,
     * keypoint and image files; index 2 and 3 are joined into the log message.
     */
    private static final String[] strings;

    static {
        final String[] table = new String[5];
        final int count = decodeStrings("", 18, 41, table, 0);
        // Starts writing at the count returned by the first call, so the two blocks fill one table
        // back to back.
        decodeStrings("", 38, 17, table, count);
        strings = table;
    }

    ImageFeatures()
    {
    }

    /**
     * Leaves index, focal, angles and intrinsics at their unset values.
     */
    ImageFeatures(final Mat image, final Mat descriptors,
                  final MatOfKeyPoint keypoints)
    {
        this.image = image;
        this.descriptors = descriptors;
        this.keypoints = keypoints;
    }

    ImageFeatures(final int imageIndex, final double focal, final Mat image,
                  final Mat descriptors, final MatOfKeyPoint keypoints,
                  final double[] angles, final double[] intrinsics)
    {
        this.imageIndex = imageIndex;
        this.focal = focal;
        this.image = image;
        this.angles = angles;
        this.descriptors = descriptors;
        this.keypoints = keypoints;
        this.intrinsics = intrinsics;
    }

    ImageFeatures(final int imgIdx, final Path kpPath, final Path descPath,
                  final Path imgPath)
    {
        load(imgIdx, kpPath, descPath, imgPath);
    }

    ImageFeatures(final Path fDir, final String fName, final int imgIdx,
                  final Mat img,
                  final int percentile, final Feature2D detect)
    {
        loadOrCompute(fDir, fName, imgIdx, img, percentile, detect);
    }

    /**
     * Unlike detect, this neither resets nor calls prepareImage, so the detector sees the image
     * exactly as given.
     */
    ImageFeatures(final Mat image, final Feature2D detect,
                  int index, double focal, double[] angles)
    {
        this.imageIndex = index;
        this.focal = focal;
        this.image = image;
        this.angles = angles;
        detect.detectAndCompute(this.image, new Mat(),
                keypoints, descriptors);
    }

    // Splits the length-prefixed entries out of data, XORs each one with the key
    // and stores them in out from index count on; returns the next free index.
    private static int decodeStrings(final String data, final int firstLength,
                                     final int key, final String[] out, int count)
    {
        if (data.isEmpty()) return count; // the table is empty: the strings stay unset
        int pos = 0;
        int length = firstLength;
        while (true) {
            final char[] chars = data.substring(pos, pos + length).toCharArray();
            int index = 0;
            do {
                // The mask repeats every 7 positions; at index 8, for example, 8 % 7 = 1 gives
                // mask 5, and with key 41 each char is XORed with 41 ^ 5 = 44.
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            } while (index < chars.length);
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            // The next entry's length is stored as one char code just before that entry, so it is
            // read and then skipped.
            length = data.charAt(pos);
            pos++;
        }
    }

    private static int mask(final int index)
    {
        switch (index % 7) {
            case 0:
                return 30;
            case 1:
                return 5;
            case 2:
                return 126;
            case 3:
                return 20;
            case 4:
                return 52;
            case 5:
                return 78;
            default:
                return 38;
        }
    }

    /**
     * New Mat objects are created instead of clearing the old ones, so Mats handed out earlier are
     * not changed by a later detectAndCompute.
     */
    private void reset()
    {
        imageIndex = -1;
        focal = -1;
        image = null;
        angles = null;
        descriptors = new Mat();
        keypoints = new MatOfKeyPoint();
        intrinsics = null;
    }

    public void detect(final Mat image,
                       final Feature2D detector, final int percentile)
    {
        reset();
        // The prepared image, not the input, is stored and later written by save.
        this.image = CalibUtils.prepareImage(image, percentile);
        // An empty mask makes the detector search the whole image.
        detector.detectAndCompute(this.image, new Mat(),
                keypoints, descriptors);
    }

    private void loadOrCompute(final Path fDir, final String fName,
                               final int imgIdx, final Mat image,
                               final int percentile, final Feature2D detector)
    {
        reset();

        final Path kpPath = fDir.resolve(String.format(
                strings[1], fName, imgIdx));
        final String[] flags = CalibUtils.getFlags();
        final Path descPath = fDir.resolve(String.format(
                strings[0], fName, imgIdx));
        final Path imgPath = fDir.resolve(String.format(
                strings[4], fName, imgIdx));
        // All three files must exist; if any one is missing, everything is recomputed.
        if (Files.exists(kpPath) && Files.exists(descPath)
                && Files.exists(imgPath)) {
            load(imgIdx, kpPath, descPath, imgPath);
            // When flags is null the loaded data is thrown away, because detect calls reset, and
            // the files are rewritten.
            if (flags != null) {
                return;
            }
        }
        detect(image, detector, percentile);
        // Set after detect because its reset puts imageIndex back to -1.
        this.imageIndex = imgIdx;
        // Writes the same three paths that the check above looks for, so a later call with the
        // same directory, name and index can load them.
        save(kpPath, descPath, imgPath);
        Log.LOGGER.info(strings[3] + imgIdx + strings[2] + fName);
    }

    private void load(final int imgIdx, final Path kpPath,
                      final Path descPath,
                      final Path imgPath)
    {
        reset();
        this.imageIndex = imgIdx;
        // Flag -1 reads each file unchanged, keeping the stored depth and channel count, which
        // matters for descriptors saved as an image.
        this.image = Imgcodecs.imread(imgPath.toString(), -1);
        this.descriptors = Imgcodecs.imread(descPath.toString(), -1);
        this.keypoints = CalibUtils.readKeyPoints(kpPath.toString());
    }

    private void save(final Path keypointsPath, final Path descriptorsPath,
                      final Path imagePath)
    {
        CalibUtils.writeKeyPoints(keypointsPath.toString(), keypoints);
        Imgcodecs.imwrite(descriptorsPath.toString(), descriptors);
        Imgcodecs.imwrite(imagePath.toString(), image);
    }

    void setIntrinsics(final double[] intrinsics)
    {
        this.intrinsics = intrinsics;
    }

    void writeImage(final String fName, final String outputFormat)
    {
        // The index goes through outputFormat and the result is appended to fName; with fName
        // "out_", format "%03d.png" and index 7 the file is "out_007.png".
        Imgcodecs.imwrite(fName + String.format(outputFormat, imageIndex), image);
    }

    int area()
    {
        // Needs an image to be set; size(0) is rows and size(1) is columns, so 480 by 640 gives
        // 307200 pixels.
        return image.size(0) * image.size(1);
    }

}
