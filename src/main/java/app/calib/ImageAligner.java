/*
 * Calibrates a fisheye camera against handle transforms read from a calibration file. It estimates
 * a pose for each image from SIFT features and turns each stable pose into a global transform and
 * a delta to its handle. It then runs RANSAC on the deltas until one fit falls under the error
 * limit. The best inlier pair sets a uniform scale and a refined pose interpolated from both,
 * which is then checked against every handle by logging a match error and score. Paths, formats
 * and log text come from the strings table built in the static initializer, which class
 * initialization runs before any method.
 */
package app.calib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;

import geom.Matrix4;
import unnamed.CollectionUtil;
import unnamed.Candidate;
import unnamed.ImageFormat;
import unnamed.ImageWriter;
import unnamed.Log;
import unnamed.Transforms;

public class ImageAligner {
  /**
   * Results go only to the log; the method returns early if no calibrations load or if RANSAC
   * never gets below 0.6 rms.
   */
  public static void stitchImages() {
    ImageWriter.init();
    Map<Integer, Handle> handles = loadCalibrations(Paths.get(strings[8]));
    if (CollectionUtil.isEmpty(handles)) {
      return;
    }
    List<Integer> landmarks = new ArrayList<>(handles.keySet());
    // Seed 0 makes the shuffled order, and so which landmarks reach RANSAC first, the same on
    // every run.
    Collections.shuffle(landmarks, new Random(0L));
    Path imageFolder = Paths.get(strings[27]);
    String imagePrefix = strings[1];
    Path folder = Paths.get(strings[18]);
    String imageExtension = ImageFormat.JPG.extension();
    String imageFormat = strings[25] + imageExtension;
    MatOfFloat d = new MatOfFloat(0.054477718f, 0.023057126f, -0.021910382f, 0.0056422194f);
    // k is a 3x3 float matrix filled row by row from (0,0); together with the four coefficients in
    // d it forms the fisheye model used for every pose estimate.
    Mat k = new Mat(3, 3, CvType.CV_32F);
    k.put(0, 0, 847.000000f, 0.000000f, 959.500000f, 0.000000f, 847.000000f, 719.500000f, 0.000000f, 0.000000f, 1.000000f);
    CameraModel fisheye = new CameraModel(k, d, ProjectionType.FISHEYE);
    int[] neighbors = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
    float[] ratios = new float[] {1.0f, 2.0f, 4.0f};
    FeatureType target = FeatureType.SIFT;
    Feature2D detector = CalibUtils.createDetector(target);
    DescriptorMatcher matcher = CalibUtils.createMatcher(target);
    List<Pose> globalPoses = new ArrayList<>();
    List<Pose> tfs = new ArrayList<>();
    Set<Integer> inliers = null;
    for (int index : landmarks) {
      Pose pose = CalibUtils.estimatePose(imageFolder, imagePrefix, neighbors, detector, matcher,
          CalibUtils.loadImage(folder, String.format(imageFormat, index), index), fisheye, ratios);
      Path ground = imageFolder.resolve(String.format(strings[12], pose.getIndex()));
      Candidate candidate = new Candidate(ground);
      candidate.parse(candidate.getJsonPath());
      // Unstable poses are only logged and add nothing to globalPoses or tfs, but the RANSAC check
      // below still runs on the existing list.
      if (!pose.isStable(5, -1.0)) {
        Log.volumetrics.info(strings[19] + index + strings[4]);
      } else {
        Matrix4 localTransform = pose.toTransform();
        // The global transform is the candidate pose times the inverse of the image-relative pose;
        // delta then measures how far it lies from the stored handle for the same landmark.
        Matrix4 globalTransform = Transforms.multiply(candidate.pose(), Transforms.invert(localTransform));
        Matrix4 handleTransform = new Pose(handles.get(index).getMatrix()).toTransform();
        Matrix4 delta = Transforms.multiply(globalTransform, Transforms.invert(handleTransform));
        Log.volumetrics.info(strings[26] + index + strings[11] + pose.getIndex() + strings[10] + pose.getCount() + strings[17] + delta.toString());
        Pose globalPose = new Pose(globalTransform);
        globalPose.setIndex(index);
        globalPose.setCount(pose.getCount());
        Pose deltaPose = new Pose(delta);
        deltaPose.setIndex(index);
        deltaPose.setCount(pose.getCount());
        // globalPoses and tfs are appended together, so equal positions in both lists describe the
        // same landmark, and the selection loop relies on this.
        globalPoses.add(globalPose);
        tfs.add(deltaPose);
      }
      // RANSAC runs only once five deltas exist; each later stable landmark adds one and reruns
      // it, stopping at the first fit whose rms is below 0.6.
      if (tfs.size() < 5) {
        continue;
      }
      RansacResult results = CalibUtils.ransac(tfs, 5);
      Log.volumetrics.info(strings[6] + results.rms);
      if (results.rms < 0.6) {
        inliers = results.inliers;
        break;
      }
    }
    if (inliers == null) {
      return;
    }
    List<Pose> selectedPoses = new ArrayList<>();
    List<Pose> selectedTfs = new ArrayList<>();
    for (int i = 0; i < tfs.size(); i++) {
      // Inliers are landmark keys, matched through getIndex, which was set to the landmark key
      // when the delta was built.
      if (inliers.contains(tfs.get(i).getIndex())) {
        selectedPoses.add(globalPoses.get(i));
        selectedTfs.add(tfs.get(i));
      }
    }
    int[] pair = CalibUtils.bestPair(selectedTfs);
    int lab1 = selectedTfs.get(pair[0]).getIndex();
    int lab2 = selectedTfs.get(pair[1]).getIndex();
    Pose poseTransformA = selectedPoses.get(pair[0]);
    Pose poseTransformB = selectedPoses.get(pair[1]);
    Pose selectedHandle1 = new Pose(handles.get(lab1).getMatrix());
    Pose selectedHandle2 = new Pose(handles.get(lab2).getMatrix());
    double scaleB = CalibUtils.pairDistance(selectedHandle1, selectedHandle2, -1);
    double scaleA = CalibUtils.pairDistance(poseTransformA, poseTransformB, -1);
    // ratio of the measured pair distance to the reference handle distance
    double scale = scaleA / scaleB;
    // The scale sits on the first three diagonal entries and 1 on the last, so with scale 0.5, for
    // example handles 2.0 apart and poses 1.0 apart, every point is halved about the origin.
    Matrix4 scaleTransform = new Matrix4(new double[] {scale, 0.000000, 0.000000, 0.000000, 0.000000, scale, 0.000000, 0.000000, 0.000000, 0.000000, scale, 0.000000, 0.000000, 0.000000, 0.000000, 1.000000});
    Matrix4 handleMatrix1 = selectedHandle1.toTransform();
    Matrix4 handleMatrix2 = selectedHandle2.toTransform();
    // Each pair member maps its handle through the scale into its global pose, and interpolate
    // blends the two results into one refined pose.
    Matrix4 matrixA1 = Transforms.multiply(poseTransformA.toTransform(), scaleTransform, Transforms.invert(handleMatrix1));
    Matrix4 matrixA2 = Transforms.multiply(poseTransformB.toTransform(), scaleTransform, Transforms.invert(handleMatrix2));
    Matrix4 refinedPose = Pose.interpolate(matrixA1, matrixA2);
    Pose refined1 = new Pose(matrixA1);
    Pose refined2 = new Pose(matrixA2);
    Pose refined = new Pose(refinedPose);
    Log.volumetrics.info(strings[2] + lab1 + strings[22] + refined1.describe());
    Log.volumetrics.info(strings[20] + lab2 + strings[28] + refined2.describe());
    Log.volumetrics.info(strings[24] + refined.describe());
    // Checks every handle in ascending key order, including those not used for the fit; unstable
    // poses are logged and skipped.
    for (int index : handles.keySet()) {
      Pose pose = CalibUtils.estimatePose(imageFolder, imagePrefix, neighbors, detector, matcher,
          CalibUtils.loadImage(folder, String.format(imageFormat, index), index), fisheye, ratios);
      Path ground = imageFolder.resolve(String.format(strings[15], pose.getIndex()));
      Candidate candidate = new Candidate(ground);
      candidate.parse(candidate.getJsonPath());
      if (!pose.isStable(5, -1.0)) {
        Log.volumetrics.info(strings[13] + index + strings[5] + pose.getIndex() + strings[16] + pose.getCount() + strings[9]);
        continue;
      }
      Matrix4 predictedPose = pose.toTransform();
      Matrix4 transform1 = Transforms.multiply(candidate.pose(), Transforms.invert(predictedPose));
      Matrix4 handleTransform = new Pose(handles.get(index).getMatrix()).toTransform();
      // Rebuilds the expected global transform from the refined pose and the handle, undoing the
      // scale, so it can be compared with transform1 derived from the image.
      Matrix4 transform2 = Transforms.multiply(refinedPose, handleTransform, Transforms.invert(scaleTransform));
      double error = CalibUtils.matchError(transform1, transform2);
      double score = CalibUtils.matchScore(transform1, transform2);
      Log.volumetrics.info(strings[23] + index + strings[5] + pose.getIndex() + strings[16] + pose.getCount() + strings[21] + error + strings[0] + score);
    }
  }
  private static Map<Integer, Handle> loadCalibrations(Path imagePath) {
    // TreeMap keeps the keys sorted, and a repeated key j replaces the handle stored earlier under
    // it.
    Map<Integer, Handle> results = new TreeMap<>();
    String data;
    try {
      data = new String(Files.readAllBytes(imagePath));
    } catch (IOException ex) {
      Log.volumetrics.error(Log.trace(ex));
      // On a read error it logs the stack trace and returns null, not an empty map.
      return null;
    }
    data = data.replace(strings[3], "\n");
    Pattern p1 = Pattern.compile(strings[14]);
    Matcher m1 = p1.matcher(data);
    while (m1.find()) {
      // Group 1 holds the index i, groups 2 to 10 hold the nine matrix values in order, and groups
      // 11 to 13 hold the three distortion values.
      int i = Integer.parseInt(m1.group(1));
      double[] matrix = new double[9];
      for (int j = 0; j < 9; j++) {
        matrix[j] = Double.parseDouble(m1.group(2 + j));
      }
      double[] distortion = new double[3];
      for (int j = 0; j < 3; j++) {
        distortion[j] = Double.parseDouble(m1.group(11 + j));
      }
      // A second pattern built around i finds the related entry, whose group 2 gives the key j for
      // the stored handle.
      Pattern p2 = Pattern.compile(strings[29] + i + strings[7]);
      Matcher m2 = p2.matcher(data);
      m2.find();
      int j = Integer.parseInt(m2.group(2));
      results.put(j, new Handle(i, j, matrix, distortion));
    }
    return results;
  }
  private static final String[] strings;
  static {
    String[] temp = new String[30];
    int index = 0;
    String buffer = "";
    int len = buffer.length();
    // The first chunk is 9 characters long; after each chunk, the next character gives the length
    // of the chunk that follows.
    int dec = 9;
    int mask = 103;
    boolean lastPart = false;
    int i = -1;
    while (true) {
      i += 1;
      if (i + dec > len) break;
      char[] data = buffer.substring(i, i + dec).toCharArray();
      int j = 0;
      // each chunk is xored with the part key and a position-dependent value
      do {
        int step;
        switch (j % 7) {
          case 0:
            step = 5;
            break;
          case 1:
            step = 91;
            break;
          case 2:
            step = 20;
            break;
          case 3:
            step = 27;
            break;
          case 4:
            step = 44;
            break;
          case 5:
            step = 98;
            break;
          default:
            step = 25;
            break;
        }
        // The key for position j is mask ^ step; with mask 103 and j equal to 0, step 5 gives 98.
        data[j] = (char) (data[j] ^ (mask ^ step));
        j++;
      } while (j < data.length);
      // Entries are stored in decoding order, one per chunk.
      temp[index++] = new String(data).intern();
      i += dec;
      if (i < len) {
        dec = buffer.charAt(i);
        continue;
      }
      // After the first buffer is used up, the second is read with chunk length 4 and mask 29;
      // once that is consumed too, the loop ends.
      if (lastPart) {
        break;
      }
      lastPart = true;
      buffer = "";
      len = buffer.length();
      dec = 4;
      mask = 29;
      i = -1;
    }
    strings = temp;
  }
}
