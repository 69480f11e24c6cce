/*
 * Background task that walks three axes, each a given number of steps long. At each step it places
 * a box in the shared working model, samples the scene inside it and detects circles in those
 * samples. For each circle it builds a route, which is added back into the working model and
 * collected. Progress is reported per step as a percentage of the sum of the three group step
 * counts. The returned value is null.
 */
package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import app.render.IsolationMode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;

class MeshBuildTask extends ProgressWorker {

  private final ChainData containingModel;
  private final BoundingBox2 baseModel;
  private final int firstGroupSteps;
  private final int version;
  private final int thirdGroupSteps;

  /**
   * The per-axis arrays (normalsA, truths, pts, normalsB, normalsC, sizes, frag) are read only at
   * indices 0 to 2, so each needs at least three entries.
   */
  private final DoubleVector3[] normalsA;
  private final int[] truths;
  private final DoublePoint3[] pts;
  /**
   * Spacing between steps along an axis: step j is offset j * delta from pts[bx] along
   * normalsA[bx].
   */
  private final double delta;
  private final DoubleVector3[] normalsB;
  private final DoubleVector3[] normalsC;
  private final DoubleVector3[] sizes;
  private final Campaign appearance;
  private final String[] frag;
  private final Path dir;
  /**
   * The four detection limits are passed unchanged to CircleDetector.detectFromSamples for every
   * step.
   */
  private final double firstDetectionLimit;
  private final double secondDetectionLimit;
  private final double thirdDetectionLimit;
  private final double fourthDetectionLimit;
  private final int routeSetting;

  /**
   * Passed to route building and used as the export target for built routes.
   */
  private final Document3 winner;

  //@formatter:off
  
    private final static String[] messages;
    static {
      // entries are stored xor-encoded, each behind its length character
      final String[] decoded = new String[9];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char entryLength = '\u0010';
      int key = 110;
      boolean secondBlock = false;
      int pos = -1;
      while (!packed.isEmpty()) {
        pos++;
        final char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
        int k = 0;
        do {
          int mask;
          switch (k % 7) {
            case 0:
              mask = 88;
              break;
            case 1:
              mask = 79;
              break;
            case 2:
              mask = 7;
              break;
            case 3:
              mask = 79;
              break;
            case 4:
              mask = 84;
              break;
            case 5:
              mask = 95;
              break;
            default:
              mask = 82;
              break;
          }
          // Each char is XORed with key ^ mask, where the mask cycles through seven values by
          // position modulo 7.
          chars[k] = (char) (chars[k] ^ (key ^ mask));
          k++;
        } while (k < chars.length);
        decoded[count++] = new String(chars).intern();
        // After an entry, the next length character is read. When the block runs out, the second
        // block with its own key and first length is processed once, and then the loop stops.
        if ((pos += entryLength) < packedLength) {
          entryLength = packed.charAt(pos);
          continue;
        }
        if (secondBlock) {
          break;
        }
        secondBlock = true;
        packed = "";
        packedLength = packed.length();
        entryLength = '\u0013';
        key = 60;
        pos = -1;
      }
      messages = decoded;
    }

    //@formatter:on

  /**
    * Constructor
    *
    * @param pn
    *          the associated progress panel.
    */

  MeshBuildTask(ProgressPanel pn, ChainData model, BoundingBox2 ch, int firstGroupSteps, int version, int thirdGroupSteps, DoubleVector3[] nA, int[] truths, DoublePoint3[] pts, double d, DoubleVector3[] nB,
      DoubleVector3[] nC, DoubleVector3[] sizes, Campaign appearance, String[] frag, Path dir, double firstDetectionLimit, double secondDetectionLimit, double thirdDetectionLimit, double fourthDetectionLimit, int routeSetting, Document3 winner) {
    super(pn);

    this.containingModel = model;
    this.baseModel = ch;
    this.firstGroupSteps = firstGroupSteps;
    this.version = version;
    this.thirdGroupSteps = thirdGroupSteps;

    this.normalsA = nA;
    this.truths = truths;
    this.pts = pts;
    this.delta = d;
    this.normalsB = nB;
    this.normalsC = nC;
    this.sizes = sizes;
    this.appearance = appearance;
    this.frag = frag;
    this.dir = dir;
    this.firstDetectionLimit = firstDetectionLimit;
    this.secondDetectionLimit = secondDetectionLimit;
    this.thirdDetectionLimit = thirdDetectionLimit;
    this.fourthDetectionLimit = fourthDetectionLimit;
    this.routeSetting = routeSetting;

    this.winner = winner;
  }

  @Override
  public Integer doInBackground() {
    // Read before super.doInBackground(). A non-null flag means the step count is checked before
    // every step, and steps with no samples are skipped.
    String flag = WorkerSupport.state();
    super.doInBackground();

    ProgressPanel pn = this.getReporter();
    ProgressPanel.start(pn, Message2.format(MeshBuildTask.messages[7]), 0);
    if (pn != null) {
      pn.setIndeterminate(false);
    }
    this.reportProgress(0);

    // Global step counter across all axes. It starts at -1 so that the first step reports 0%.
    int n = -1;
    // A single working model shared by every step, so routes added earlier are present when later
    // steps sample.
    final Item3 model = new Item3(this.containingModel, null, true, MeshBuildTask.messages[6]);

    baseModel.prepare();

    Log.logger.debug(MeshBuildTask.messages[8]);
    boolean first = true;
    final List<RouteResult> results = new ArrayList<>();
    // Example: counts 4, 3 and 5 give a total of 12, so global step n = 6 reports (int)(100.0f * 6
    // / 12) = 50.
    int total = firstGroupSteps + version + thirdGroupSteps;
    for (int bx = 0; bx < 3; bx++) {

      Log.logger.debug(MeshBuildTask.messages[0] + (bx + 1));

      final DoubleVector3 n0 = normalsA[bx];

      Log.logger.debug(MeshBuildTask.messages[2] + truths[bx] + MeshBuildTask.messages[4]);

      // without a flag the first step runs before the count is checked
      for (int j = 0; (j == 0 && flag == null) || j < truths[bx]; j++) {

        n++;
        this.reportProgress((int) (100.0f * n / total));

        Log.logger.debug(MeshBuildTask.messages[1] + (j + 1));

        final Transform t = new Transform();
        // Example: j = 3 and delta = 0.5 place the box 1.5 along n0 from pts[bx].
        double d = j * delta;
        t.apply((Tuple3d) Distances.scaledOffset(pts[bx], n0, d));
        t.apply(normalsB[bx], normalsC[bx], false, false);

        // The box is 0.6 of the size in x and y and 0.5 in z. Example: sizes (10, 10, 4) give 6, 6
        // and 2, and the detector then receives a 12 by 12 extent.
        double scaleX = sizes[bx].x * 0.6;
        double scaleY = sizes[bx].y * 0.6;
        double scaleZ = sizes[bx].z * 0.5;

        final Analysis cube = Analysis.create(t, appearance, scaleX, scaleY, scaleZ);

        // The box is added with ISOLATE only for the sampling call and removed at once, so it
        // never stays in the model for later steps.
        model.add(cube, appearance, IsolationMode.ISOLATE);
        final List<PointState> samples = CloudUtils.collectFromScene(model, appearance, 2, null, 0, Segment::new, null);
        model.remove(cube);

        // Without a flag, detection still runs on an empty sample list.
        if (CollectionUtil.isEmpty(samples) && flag != null) {
          continue;
        }

        // Label is the axis prefix plus the 1-based step. For example, j = 2 appends "3". This
        // local hides the frag field.
        String frag = this.frag[bx] + (j + 1);

        final CircleDetector cd = CircleDetector.detectFromSamples(t, 2 * scaleX, 2 * scaleY, appearance, samples, Config.sampleSpacing, 0, dir, frag, true, null, firstDetectionLimit, secondDetectionLimit, thirdDetectionLimit, fourthDetectionLimit, Config.minSamples); 
        if (cd == null || CollectionUtil.isEmpty(cd.getCircles())) {
          continue;
        }

        // p numbers the circles of this step from 1. The route name concatenates messages[3], n +
        // 1 and p as text, so n = 4 and p = 2 append "52".
        int p = 0;
        for (final FittedCircle circle : cd.getCircles()) {

          p++;

          final DoublePoint3 center = new DoublePoint3(circle.getX(), circle.getY(), circle.getZ());
          final DoubleVector3 normal = circle.getTransform().toVector();
          final HashMap cache = new HashMap<>();

          final RouteResult result = SmoothingRouteBuilder.buildRoute(center, normal, circle.radius, model, routeSetting, dir, MeshBuildTask.messages[3] + (n + 1) + p, cache, first, this.winner);
          // A fresh cache per circle, invalidated as soon as its route is built.
          CacheItem.invalidateAll(cache);
          if (result != null) {

            if (!first) {
              result.export(this.winner, "", true, true, false, true);
            }
            // The scale argument is 1.2 times the route's size, so a size of 5 passes 6.0. The
            // result is added with EXCLUDE.
            model.add(result.scaled(1.2 * result.getSize(false)), appearance, IsolationMode.EXCLUDE);
            results.add(result);
          }
        }
      }
    }

    Log.logger.debug(MeshBuildTask.messages[5]);
    // Progress is forced to 100 before the panel is hidden, whatever the last step reported.
    this.reportProgress(Math.min(100, 100));
    ProgressPanel.hide(pn);
    return null;
  }
}
