/*
 * Traces a route through scene geometry by marching from a start point along a direction. At each
 * step it isolates a box of nearby points, fits a forward direction to the points ahead, and
 * either steers onto that direction or steps straight on. The growing plan of points is turned
 * into preview routes after every step. The walk ends once straight steps pile up, possibly after
 * one retry from a corrected point. buildRouteSettings fits an anchor circle at a clicked point,
 * walks both ways from it, joins the two halves into one route and reports the outcome in a
 * settings map; the other helpers filter alternating sharp turns or estimate a heading from fitted
 * circles.
 */
package unnamed;

import app.render.IsolationFilter;
import app.render.IsolationMode;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.DoubleVector4;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Point3;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.util.Pair;

/**
 * Smoothing route builder implementation with corner refinement and endpoint
 * resolution.
 */
public class SmoothingRouteBuilder {

   private static final int MAX_STEPS = 50;

   private static final int STATUS_NONE = 0;
   private static final int MODE_NEAR = 1;
   private static final int MODE_FAR = 2;

   /**
    * Indexed for log text, settings keys and result messages; filled once by the static block
    * below.
    */
   private static final String[] STRINGS;

   static {
      // Decodes the string table: two encoded blocks, each entry prefixed by its length.
      String[] table = new String[31];
      // Running slot in the table across both blocks, so the entries of the second block follow
      // those of the first.
      int count = 0;
      String[] blocks = {"", ""};
      int[] firstLengths = {23, 5};
      int[] keys = {8, 113};
      int[] mask = {31, 16, 78, 50, 27, 30, 123};
      for (int part = 0; part < blocks.length; part++) {
         String data = blocks[part];
         int length = firstLengths[part];
         int pos = 0;
         while (!data.isEmpty()) { // the table is empty: the strings stay unset
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
               // Each char is XORed with its block's key and with the mask entry picked by its
               // index modulo the mask's seven values.
               chars[j] ^= keys[part] ^ mask[j % 7];
            }
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
               break;
            }
            // The char after each entry holds the length of the next entry; the walk over a block
            // stops once the position reaches the block's end.
            length = data.charAt(pos);
            pos++;
         }
      }
      STRINGS = table;
   }

   /**
    * Samples (360 requested) whose x and y are scaled by the step in evaluateCandidate to probe
    * graph cells around the local origin.
    */
   private static final List<Point3> circlePoints = CircleSampler.sample(360);

   private static final List<DoubleVector3> directions;

   static {
      directions = new ArrayList<>();
      // Normals of a level-2 icosphere, each converted to double precision and normalized before
      // being stored.
      FloatVector3[] icoDirections = Icosphere.createIcosphere(2).normals;
      for (FloatVector3 dir : icoDirections) {
         DoubleVector3 d = new DoubleVector3(dir);
         d.normalize();
         directions.add(d);
      }
   }

   /**
    * Lists of three or fewer entries come back unchanged. Longer lists are walked in reverse,
    * turning each pair of consecutive segment directions into a turn axis (cross product) and a
    * dot product. A turn counts as sharp when |dot| < cos(threshold): with threshold π/6 the limit
    * is about 0.866, so a 60° turn (dot 0.5) is sharp, while a 10° turn (dot 0.98) and a near
    * reversal (dot −0.98) are not. The first sharp turn is marked 2, and each later one 1 or −1
    * depending on whether its axis agrees with the previous sharp turn's axis. Entries at −1 turns
    * are left out of the returned list.
    */
   private static List<Pair<DoublePoint3, Double>> removeSharpTurns(List<Pair<DoublePoint3, Double>> result,
                                                                    double threshold) {

      if (!CollectionUtil.isEmpty(result) && result.size() > 3) {
         double maxAngle = Math.cos(threshold);

         List<Pair<DoublePoint3, Double>> reversed = new ArrayList<>();
         for (int i = result.size() - 1; i >= 0; i--) {
            reversed.add(result.get(i));
         }

         List<DoublePoint3> reversedPoints = new ArrayList<>();
         for (Pair<DoublePoint3, Double> entry : reversed) {
            reversedPoints.add(entry.getKey());
         }

         // n entries give n−1 segment directions and n−2 turns; five entries yield four directions
         // and three turns.
         List<DoubleVector3> segDirs = new ArrayList<>();
         for (int i = 0; i < reversedPoints.size() - 1; i++) {
            DoubleVector3 dir = Distances.direction(reversedPoints.get(i + 1), reversedPoints.get(i));
            segDirs.add(dir);
         }

         List<DoubleVector3> turnAxes = new ArrayList<>();
         List<Double> turnDots = new ArrayList<>();
         for (int i = 0; i < segDirs.size() - 1; i++) {
            DoubleVector3 axis = Distances.cross(segDirs.get(i + 1), segDirs.get(i));
            double dot = Distances.dot(segDirs.get(i + 1), segDirs.get(i));
            turnAxes.add(axis);
            turnDots.add(dot);
         }

         // 2 marks the first sharp turn, 1/-1 later turns bending the same/opposite way as the previous one
         List<Integer> markers = new ArrayList<>();
         DoubleVector3 referenceAxis = null;
         for (int i = 0; i < turnAxes.size(); i++) {
            int marker = 0;
            if (Math.abs(turnDots.get(i)) < maxAngle) {
               if (referenceAxis == null) {
                  marker = 2;
               } else {
                  marker = Distances.dot(referenceAxis, turnAxes.get(i)) > 0 ? 1 : -1;
               }
               referenceAxis = turnAxes.get(i);
            }
            markers.add(marker);
         }

         boolean[] drop = new boolean[reversed.size()];
         for (int i = 0; i < turnAxes.size(); i++) {
            // Turn i of the reversed walk is mapped back to index size−1−i of the original order,
            // which is the index the result is filtered by.
            int index = reversed.size() - 1 - i;
            if (markers.get(i) == -1) {
               drop[index] = true;
            }
         }

         List<Pair<DoublePoint3, Double>> filtered = new ArrayList<>();
         for (int i = 0; i < drop.length; i++) {
            if (!drop[i]) {
               filtered.add(result.get(i));
            }
         }

         return filtered;
      }

      return result;
   }

   /**
    * Same sharp-turn filter as removeSharpTurns, applied to the origins of the fitted circles.
    * Lists of three or fewer circles are returned as they are, and circles at turns that bend
    * against the previous sharp turn are dropped.
    */
   private static List<FittedCircle> removeSharpCircleTurns(List<FittedCircle> result, double threshold) {
      if (!CollectionUtil.isEmpty(result) && result.size() > 3) {
         double maxAngle = Math.cos(threshold);

         List<FittedCircle> reversed = new ArrayList<>();
         for (int i = result.size() - 1; i >= 0; i--) {
            reversed.add(result.get(i));
         }

         List<DoublePoint3> reversedPoints = new ArrayList<>();
         for (FittedCircle entry : reversed) {
            reversedPoints.add(entry.getTransform().getOrigin());
         }

         List<DoubleVector3> segDirs = new ArrayList<>();
         for (int i = 0; i < reversedPoints.size() - 1; i++) {
            DoubleVector3 dir = Distances.direction(reversedPoints.get(i + 1), reversedPoints.get(i));
            segDirs.add(dir);
         }

         List<DoubleVector3> turnAxes = new ArrayList<>();
         List<Double> turnDots = new ArrayList<>();
         for (int i = 0; i < segDirs.size() - 1; i++) {
            DoubleVector3 axis = Distances.cross(segDirs.get(i + 1), segDirs.get(i));
            double dot = Distances.dot(segDirs.get(i + 1), segDirs.get(i));
            turnAxes.add(axis);
            turnDots.add(dot);
         }

         List<Integer> markers = new ArrayList<>();
         DoubleVector3 referenceAxis = null;
         for (int i = 0; i < turnAxes.size(); i++) {
            int marker = 0;
            if (Math.abs(turnDots.get(i)) < maxAngle) {
               if (referenceAxis == null) {
                  marker = 2;
               } else {
                  marker = Distances.dot(referenceAxis, turnAxes.get(i)) > 0 ? 1 : -1;
               }
               referenceAxis = turnAxes.get(i);
            }
            markers.add(marker);
         }

         boolean[] drop = new boolean[reversed.size()];
         for (int i = 0; i < turnAxes.size(); i++) {
            int index = reversed.size() - 1 - i;
            if (markers.get(i) == -1) {
               drop[index] = true;
            }
         }

         List<FittedCircle> filtered = new ArrayList<>();
         for (int i = 0; i < drop.length; i++) {
            if (!drop[i]) {
               filtered.add(result.get(i));
            }
         }

         return filtered;
      }

      return result;
   }

   /**
    * Gives null for no circles and the circle's own direction for one. For two it gives the
    * direction between their origins, and for three the normalized sum of the two consecutive
    * origin directions. Longer lists are read backwards from the last circle, starting with four
    * origins. If any of the first turns comes out as a same-side repeat (marker 1), the first
    * circle's own direction is returned. Otherwise earlier circles are added until one of three
    * things happens: the list runs out, the travelled length passes ten times the mean radius, or
    * the newest sharp turn is marked 1.
    */
   private static DoubleVector3 estimateDirection(List<FittedCircle> result) {
      if (CollectionUtil.isEmpty(result)) {
         return null;
      }

      if (result.size() == 1) {
         return result.get(0).getTransform().getDirection();
      }

      if (result.size() == 2) {
         return Distances.direction(result.get(0).getTransform().getOrigin(), result.get(1).getTransform().getOrigin());
      }

      if (result.size() == 3) {
         DoubleVector3 first = Distances.direction(
               (Coordinate) result.get(0).getTransform().getOrigin(),
               (Coordinate) result.get(1).getTransform().getOrigin()
         );
         DoubleVector3 second = Distances.direction(
               (Coordinate) result.get(1).getTransform().getOrigin(),
               (Coordinate) result.get(2).getTransform().getOrigin()
         );
         DoubleVector3 avg = new DoubleVector3(first.x + second.x, first.y + second.y, first.z + second.z);
         avg.normalize();
         return avg;
      }

      int count = result.size();
      int initialSteps = 4;
      // cosine of 10 degrees
      double maxAngle = Math.cos(0.17453292519943295);

      double sum = 0.0;
      for (FittedCircle circle : result) {
         sum += circle.radius;
      }
      // Mean radius 2.0 gives a cutoff of 20.0 units of travelled origin-to-origin distance.
      double thresholdLength = 10.0 * (sum / result.size());
      double traveled = 0.0;

      List<DoublePoint3> positions = new ArrayList<>();
      int index = count - 1;

      for (int step = 0; step < initialSteps; step++) {
         positions.add(result.get(index).getTransform().getOrigin());
         if (step > 0) {
            traveled += Distances.distance(positions.get(step - 1), positions.get(step));
         }
         index--;
      }

      List<DoubleVector3> segDirs = new ArrayList<>();
      for (int i = 0; i < positions.size() - 1; i++) {
         DoubleVector3 dir = Distances.direction(positions.get(i + 1), positions.get(i));
         segDirs.add(dir);
      }

      List<DoubleVector3> turnAxes = new ArrayList<>();
      List<Double> turnDots = new ArrayList<>();
      for (int i = 0; i < segDirs.size() - 1; i++) {
         DoubleVector3 axis = Distances.cross(segDirs.get(i + 1), segDirs.get(i));
         double dot = Distances.dot(segDirs.get(i + 1), segDirs.get(i));
         turnAxes.add(axis);
         turnDots.add(dot);
      }

      List<Integer> markers = new ArrayList<>();
      DoubleVector3 referenceAxis = null;
      for (int i = 0; i < turnAxes.size(); i++) {
         int marker = 0;
         if (Math.abs(turnDots.get(i)) < maxAngle) {
            if (referenceAxis == null) {
               marker = 2;
            } else {
               marker = Distances.dot(referenceAxis, turnAxes.get(i)) > 0 ? 1 : -1;
            }
            referenceAxis = turnAxes.get(i);
         }
         markers.add(marker);
      }

      for (int marker : markers) {
         if (marker == 1) {
            return result.get(0).getTransform().getDirection();
         }
      }

      while (true) {
         index--;
         if (index < 0) {
            // Out of circles: the heading is taken between the farthest collected origin and the
            // last circle's origin.
            return Distances.direction(positions.get(positions.size() - 1), positions.get(0));
         }
         if (traveled > thresholdLength) {
            return Distances.direction(positions.get(positions.size() - 1), positions.get(0));
         }

         positions.add(result.get(index).getTransform().getOrigin());
         traveled += Distances.distance(positions.get(positions.size() - 1), positions.get(positions.size() - 2));

         segDirs = new ArrayList<>();
         for (int i = 0; i < positions.size() - 1; i++) {
            DoubleVector3 dir = Distances.direction(positions.get(i + 1), positions.get(i));
            segDirs.add(dir);
         }

         turnAxes = new ArrayList<>();
         turnDots = new ArrayList<>();
         for (int i = 0; i < segDirs.size() - 1; i++) {
            DoubleVector3 axis = Distances.cross(segDirs.get(i + 1), segDirs.get(i));
            double dot = Distances.dot(segDirs.get(i + 1), segDirs.get(i));
            turnAxes.add(axis);
            turnDots.add(dot);
         }

         // Only the newest turn is classified here; when no sharp turn was seen before, it is
         // marked 1 at once, ending the search on its first sharp turn.
         int lastMarker = 0;
         if (Math.abs(turnDots.get(turnDots.size() - 1)) < maxAngle) {
            DoubleVector3 axis = turnAxes.get(turnAxes.size() - 1);
            if (referenceAxis == null) {
               lastMarker = 1;
            } else {
               lastMarker = Distances.dot(referenceAxis, axis) > 0 ? 1 : -1;
            }
            referenceAxis = axis;
         }

         markers.add(lastMarker);

         if (markers.get(markers.size() - 1) == 1) {
            // Stops just before the turn: the farthest origin is left out, so the heading uses the
            // origin preceding the turn.
            return Distances.direction(positions.get(positions.size() - 2), positions.get(0));
         }
      }
   }


   public static Ranged buildRoute(DoublePoint3 origin, DoubleVector3 direction, double radius,
                            Item3 rootCandidates, int resolution,
                            Path previewBasePath, String kind, Map<CachedShape, CachedShape> candidateCache,
                            boolean preview, Document3 targetRoot) {
      // The third argument is passed on as the step length of the walk, and the short preview is
      // not built (attach false).
      return buildRoute(origin, direction, radius, rootCandidates, resolution, previewBasePath, kind,
            candidateCache, preview, targetRoot, false);
   }

   /**
    * With no circles the frame starts at origin along originDir. Otherwise the heading comes from
    * estimateDirection, and the last circle's position is offset along it by step and then by
    * extra × step. With step 0.5 and extra 2, the frame lands 0.5 + 1.0 = 1.5 along the heading
    * from that position.
    */
   private static Transform frameAt(List<FittedCircle> result, DoublePoint3 origin, DoubleVector3 originDir,
                             double step, int extra) {
      FittedCircle prev = CollectionUtil.isEmpty(result) ? null : result.get(result.size() - 1);
      DoubleVector3 dir = prev == null ? originDir : estimateDirection(result);
      DoublePoint3 prevOrigin = prev == null ? null : prev.getPosition();
      DoublePoint3 base = prevOrigin == null ? origin : Distances.offset(prevOrigin, dir, step);
      DoublePoint3 target = Distances.offset(base, dir, extra * step);
      Transform frame = new Transform();
      frame.setOrigin(target);
      frame.setDirection(dir, false);
      return frame;
   }

   public static Ranged buildRoute(DoublePoint3 origin, DoubleVector3 originDir, double step,
                            Item3 rootCandidates, int resolution,
                            Path previewBasePath, String kind, Map<CachedShape, CachedShape> candidateCache,
                            boolean preview, Document3 targetRoot, boolean attach) {
      // Tolerance factor for simplifying the preview polyline, scaled by the mean step in
      // emitRoutes.
      double simplifyFactor = 0.1;
      double headLength = 3.0;
      double minScanFactor = 0.8;
      int projectedRadiusSamples = 8;
      double snapAngleDeg = 45.0;
      double maxTurnDeg = 5.0;
      // cos 45° ≈ 0.707, handed to Distances.withinAngle as the limit for accepting a fitted
      // direction against the tried one.
      double snapCos = Math.cos(Distances.radians((float) snapAngleDeg));
      double snapThetaInit = Distances.radians(5.0f);
      double snapPhiInit = Distances.radians((float) maxTurnDeg);
      // (3.0 − 0.8) / 8 = 0.275, so the eight scans in searchCandidate shrink from 3.0 × step to
      // 1.075 × step.
      double stepRadiusFactor = (headLength - minScanFactor) / projectedRadiusSamples;

      Campaign document = rootCandidates.getDocument();
      int stepIndex = 0;
      boolean running = true;
      DoubleVector3 currentDir = originDir;
      DoublePoint3 currentOrigin = origin;
      // A walk ends once straight steps since the last steer exceed 6 × step. Each straight step
      // adds 3 × step, so the third consecutive one (9 × step) triggers the check.
      double maxPathScale = 6.0;
      double summedStep = 0.0;
      // Copy of the plan taken before the single retry; stays null until the first time the
      // straight-step limit is hit.
      List<ScoredItem<DoublePoint3, Double, Integer>> branched = null;

      // tag 0: start point, 1: steered step, 2: straight step without steering
      List<ScoredItem<DoublePoint3, Double, Integer>> plan = new ArrayList<>();
      // The plan always begins with the start point under tag 0, which the straight-step filter
      // below never removes.
      plan.add(new ScoredItem<>(currentOrigin, step, 0));

      // Both previews are handed back into emitRoutes every step, so each one is updated in place
      // rather than recreated.
      Ranged shortPreview = null;
      Ranged densePreview = null;
      while (running) {
         stepIndex++;
         Log.logger.debug(STRINGS[5] + stepIndex);
         // Three steps deep: used both as the depth of the collection box and as the length of a
         // straight step.
         double snapRange = headLength * step;
         List<PointState> candidatePoints = collectPoints(currentOrigin, currentDir, rootCandidates, step, snapRange, candidateCache);

         // No geometry ahead: advance straight by snapRange and keep counting toward the limit.
         if (CollectionUtil.isEmpty(candidatePoints)) {
            currentOrigin = Distances.offset(currentOrigin, currentDir, snapRange);
            plan.add(new ScoredItem<>(currentOrigin, step, 2));
            summedStep += snapRange;
            Log.logger.debug(STRINGS[10] + currentDir + STRINGS[11] + summedStep + "");
         } else {
            ScoredItem<DoubleVector3, Double, Double> refined = null;
            try {
               List<DoubleVector3> fallbackSorted = new ArrayList<>();
               fallbackSorted.add(currentDir);

               boolean foundSnap = false;
               // Needs more than three plan entries. The last three points give two consecutive
               // directions, and when their circumcircle's w component exceeds 5°, extra headings
               // are added. These are rotations of the latest direction about the circle's axis in
               // ±5° increments. With w = 0.35, steps = (int)(0.7 / 0.0873) = 8, giving 14 extra
               // headings from ±5° to ±35°, tried after currentDir.
               if (plan.size() > 3) {
                  ScoredItem<DoublePoint3, Double, Integer> p3 = plan.get(plan.size() - 1);
                  ScoredItem<DoublePoint3, Double, Integer> p2 = plan.get(plan.size() - 2);
                  ScoredItem<DoublePoint3, Double, Integer> p1 = plan.get(plan.size() - 3);
                  DoublePoint3 lastPoint = p3.getItem();
                  DoublePoint3 prevPoint = p2.getItem();
                  DoublePoint3 basePoint = p1.getItem();

                  DoubleVector3 horizontalWrap = Distances.direction(prevPoint, lastPoint);
                  DoubleVector3 fallbackWrap = Distances.direction(basePoint, prevPoint);
                  DoubleVector4 circle = Transforms.circumcircle(fallbackWrap, horizontalWrap);
                  if (circle != null) {
                     double r = circle.w;
                     DoubleVector3 axis = new DoubleVector3(circle.x, circle.y, circle.z);
                     if (Math.abs(r) > snapThetaInit) {
                        int steps = (int) (Math.abs(2 * r) / snapPhiInit);
                        if (steps > 0) {
                           for (int i = 1; i < steps; i++) {
                              fallbackSorted.add(Transforms.rotate(horizontalWrap, axis, i * snapPhiInit));
                              fallbackSorted.add(Transforms.rotate(horizontalWrap, axis, -i * snapPhiInit));
                           }
                        }
                     }
                  }
               }

               // Headings are tried in list order and the first accepted fit wins. The walk
               // advances along the fitted direction by the fit's tag, which is the largest point
               // distance from evaluateCandidate, and resets the straight-step counter.
               for (DoubleVector3 candidateDir : fallbackSorted) {
                  refined = searchCandidate(currentOrigin, candidateDir, candidatePoints, step, headLength,
                        stepRadiusFactor, projectedRadiusSamples, snapCos, foundSnap);
                  if (refined != null) {
                     currentDir = refined.getItem();
                     currentOrigin = Distances.offset(currentOrigin, currentDir, refined.getTag());
                     plan.add(new ScoredItem<>(currentOrigin, step, 1));
                     summedStep = 0.0;
                     break;
                  }
               }
            } catch (Exception e) {
               Log.logger.error(STRINGS[24]);
               Log.logger.error(Log.describe(e));
            }

            // Also reached when every heading was rejected.
            if (refined == null) {
               currentOrigin = Distances.offset(currentOrigin, currentDir, snapRange);
               plan.add(new ScoredItem<>(currentOrigin, step, 2));
               summedStep += snapRange;
               Log.logger.debug(STRINGS[26] + currentDir + STRINGS[2] + summedStep + "");
            }
         }

         // Straight steps are stripped from the plan first. On the first hit with more than two
         // steered points left, the plan is saved to branched and its last point removed. The walk
         // restarts from that removed point, along the direction between the two entries before
         // it.
         if (summedStep > maxPathScale * step) {
            Log.logger.debug(STRINGS[21]);
            List<ScoredItem<DoublePoint3, Double, Integer>> scoredPlan = new ArrayList<>();
            for (ScoredItem<DoublePoint3, Double, Integer> itm : plan) {
               if (itm.getTag() != 2) {
                  scoredPlan.add(itm);
               }
            }

            plan = scoredPlan;
            if (branched == null && plan.size() > 2) {
               Log.logger.debug(STRINGS[17]);
               branched = new ArrayList<>();
               branched.addAll(plan);

               DoublePoint3 originCorrected = plan.get(plan.size() - 1).getItem();
               plan.remove(plan.size() - 1);

               ScoredItem<DoublePoint3, Double, Integer> entryA = plan.get(plan.size() - 1);
               ScoredItem<DoublePoint3, Double, Integer> entryB = plan.get(plan.size() - 2);
               DoublePoint3 pointA = entryA.getItem();
               DoublePoint3 pointB = entryB.getItem();
               currentDir = Distances.direction(pointB, pointA);
               currentOrigin = Distances.advance(originCorrected, currentDir, pointB, currentDir);
               plan.add(new ScoredItem<>(currentOrigin, step, 2));
               // The counter starts at one straight step, so the retry ends after two more
               // straight steps without a steer (3, 6, then 9 × step).
               summedStep = 0.0 + snapRange;
            } else {
               // Second hit, or too few points to retry: the longer of the saved plan and the
               // current plan is kept and the loop ends.
               if (branched != null && branched.size() > plan.size()) {
                  plan = branched;
               }
               running = false;
            }
         }

         Log.logger.debug(STRINGS[8] + plan.size() + STRINGS[27] + currentDir);

         // Previews are rebuilt after every step with simplification on and the short preview off.
         Ranged[] pair = emitRoutes(plan, densePreview, shortPreview, kind, rootCandidates,
               preview, targetRoot, true, simplifyFactor, false);
         if (pair != null) {
            densePreview = pair[0];
            shortPreview = pair[1];
            if (densePreview != null) {
               Log.logger.debug(STRINGS[3] + densePreview.pointCount() + STRINGS[28]);
            }
         }
      }

      // The short preview is taken out of the candidate tree once the walk is done.
      if (shortPreview != null) {
         rootCandidates.remove(shortPreview);
      }

      String scoreInfo = CollectionUtil.isEmpty(plan) ? "" : STRINGS[16] + plan.size();
      Log.logger.debug(STRINGS[9] + kind + STRINGS[1] + scoreInfo);

      List<DoublePoint3> points = new ArrayList<>();
      double totalStep = 0.0;
      for (ScoredItem<DoublePoint3, Double, Integer> item : plan) {
         points.add(item.getItem());
         totalStep += item.getScore();
      }
      // Every plan entry carries step as its score, and the plan always holds at least the start
      // point, so this mean is step.
      double averageStep = totalStep / plan.size();

      // In preview mode the live dense preview is returned as the result instead of a new route.
      if (preview && densePreview != null) {
         return densePreview;
      }

      // The final route uses the unsimplified plan points, unlike the previews.
      Ranged route = new Ranged(null, document);
      route.setLocked(false);
      route.setPoints(points);
      route.setLength(averageStep, false);
      route.setLabel(kind, false);
      route.finish();
      return route;
   }

   /**
    * Returns null when the tree, the point or the direction is missing. Otherwise it builds a
    * volume in the frame aimed along currentDir, spanning −1.5 × step to 1.5 × step on two axes
    * and 0 to radius on the third. It isolates the tree to that volume and collects the points
    * inside it.
    */
   private static List<PointState> collectPoints(DoublePoint3 last, DoubleVector3 currentDir,
                                                 Item3 rootCandidates, double step,
                                                 double radius, Map<CachedShape, CachedShape> candidateCache) {
      double radialRadius = 3 * step;
      if (rootCandidates == null || last == null || currentDir == null) {
         return null;
      }

      Campaign document = rootCandidates.getDocument();
      Transform frame = new Transform();
      frame.setOrigin(last);
      frame.setDirection(currentDir, false);
      Analysis volume = Analysis.create(
            frame,
            document,
            -radialRadius / 2,
            -radialRadius / 2,
            0.0,
            radialRadius / 2,
            radialRadius / 2,
            radius,
            "", 0.0F, false, false, false, false, false
      );

      new ArrayList<>().add(new IsolationFilter(volume, document));

      rootCandidates.isolate(volume, document, IsolationMode.ISOLATE);

      List<PointState> segments = CloudUtils.collectFromScene(rootCandidates, document, 2, null, 0, Segment::new, candidateCache);

      // The volume is removed again after collecting, so it does not remain in the tree for the
      // next step.
      rootCandidates.remove(volume);

      return segments;
   }

   /**
    * Runs up to maxSegments fits, the scan radius starting at startScan × step and shrinking by
    * stepFactor × step each time. It returns the first fit whose direction passes the snapCos test
    * against currentDir, and null when every try fails.
    */
   private static ScoredItem<DoubleVector3, Double, Double> searchCandidate(DoublePoint3 last, DoubleVector3 currentDir,
                                                         List<PointState> allPoints, double step,
                                                         double startScan, double stepFactor, int maxSegments,
                                                         double snapCos, boolean forceScan) {
      ScoredItem<DoubleVector3, Double, Double> result = null;
      for (int i = 0; i < maxSegments; i++) {
         ScoredItem<DoubleVector3, Double, Double> next = evaluateCandidate(last, currentDir, allPoints, step,
               (startScan - i * stepFactor) * step, forceScan);
         if (next != null) {
            if (Distances.withinAngle(next.getItem(), currentDir, snapCos, false)) {
               return next;
            }
            Log.logger.debug(STRINGS[7]);
            result = null;
         }
      }

      return null;
   }

   /**
    * Points are moved into a frame at last whose first axis is currentDir. Only those with local x
    * in [0, candidateRadius] are kept, that is, points ahead of the walker within the scan radius.
    * A circle solver is fitted to them, and the result is turned back into a world direction,
    * scored with step and tagged with the largest point distance.
    */
   private static ScoredItem<DoubleVector3, Double, Double> evaluateCandidate(DoublePoint3 last, DoubleVector3 currentDir,
                                                          List<PointState> allPoints, double step,
                                                          double candidateRadius, boolean forceScan) {
      if (CollectionUtil.isEmpty(allPoints) || last == null || currentDir == null) {
         return null;
      }

      DoubleVector3[] basis = Transform.orthoBasis(currentDir, false);
      DoubleVector3 u3 = currentDir;
      DoubleVector3 v3 = basis[0];
      DoubleVector3 w3 = basis[1];

      Transform candidateFrame = new Transform();
      candidateFrame.setOrigin(last);
      candidateFrame.setFrame(u3, v3, false, false);

      List<PointState> candidate = new ArrayList<>();
      double minY = Double.POSITIVE_INFINITY;
      double maxY = Double.NEGATIVE_INFINITY;

      for (PointState r : allPoints) {
         DoublePoint3 point = r.getPoint3d();
         double x = candidateFrame.localX(point);
         double y = candidateFrame.localY(point);
         double z = candidateFrame.localZ(point);
         if (x < 0.0) {
            continue;
         }
         if (x > candidateRadius) {
            continue;
         }
         if (x < minY) {
            minY = x;
         }
         if (x > maxY) {
            maxY = x;
         }
         candidate.add(new SamplePoint(x, y, z));
      }

      // Optional widening: a graph with cell size step / 10 is built over the kept points. The
      // groups of every cell hit by the circle samples, scaled by step at x = 0, are appended to
      // the candidates.
      if (forceScan) {
         Graph graph = new Graph(100, step / 10.0, candidate, null);
         graph.buildGroups();

         Set<Integer> sectorIds = new HashSet<>();
         for (Point3 sample : circlePoints) {
            Node5 node = graph.getCellAt(0.0, step * sample.x, step * sample.y);
            if (node != null) {
               sectorIds.add(node.getGroup());
            }
         }

         for (int id : sectorIds) {
            CellGroup region = graph.getGroup(id);
            if (region != null && !CollectionUtil.isEmpty(region.getPoints())) {
               candidate.addAll(region.getPoints());
            }
         }
      }

      double[] range = new double[2];
      // Initial bounds handed to the solver: π/2 and 0.
      range[0] = 1.5707963267948966;
      range[1] = 0.0;

      double[] params = new double[candidate.size()];
      CircleSolver performer = new CircleSolver(step);
      performer.setUpperBounds(range);
      performer.fit(candidate, null, params);

      double[] solution = performer.getUpperBounds();
      // No solution, or a maximum above 1e-5, rejects this scan radius.
      if (solution == null || performer.getMaximum() > 1e-5) {
         return null;
      }

      DoubleVector3 bestCenter = CircleSolver.pointFromParams(solution);
      // Flipped so the direction has non-negative local x, pointing ahead along currentDir rather
      // than back.
      if (bestCenter.x < 0) {
         bestCenter.negate();
      }

      double maxError = Double.NEGATIVE_INFINITY;
      // Distances are measured in local coordinates, from each candidate point to the solved
      // vector treated as a point.
      for (PointState pt : candidate) {
         double err = Distances.pointDistance(pt.getX(), pt.getY(), pt.getZ(), bestCenter.x, bestCenter.y, bestCenter.z);
         if (err > maxError) {
            maxError = err;
         }
      }

      DoubleVector3 bestCurrentDir = candidateFrame.toWorldVector(bestCenter.x, bestCenter.y, bestCenter.z);

      return new ScoredItem<>(bestCurrentDir, step, maxError);
   }


   /**
    * Returns null with fewer than two plan entries or no candidate tree. Otherwise it returns the
    * dense and short previews, either of which may be null.
    */
   private static Ranged[] emitRoutes(List<ScoredItem<DoublePoint3, Double, Integer>> plan, Ranged previewDense,
                                      Ranged previewShort, String kind, Item3 rootCandidates,
                                      boolean preview, Document3 targetRoot, boolean simplify, double simplifyFactor,
                                      boolean attach) {
      if (plan == null || plan.size() < 2) {
         return null;
      }
      if (rootCandidates == null) {
         return null;
      }

      Campaign document = rootCandidates.getDocument();

      double totalLength = 0.0;
      ArrayList<DoublePoint3> result = new ArrayList<>();
      for (ScoredItem<DoublePoint3, Double, Integer> route : plan) {
         result.add(route.getItem());
         totalLength += route.getScore();
      }

      // Mean of the entries' scores; it sets the preview length and the simplification tolerance
      // (0.1 × 0.5 = 0.05 for step 0.5).
      double pathRadius = totalLength / plan.size();
      // Only plans of more than five points are simplified.
      if (simplify && plan.size() > 5) {
         PolygonUtils.simplifyPoints(result, (float) (simplifyFactor * pathRadius));
      }

      Ranged previewDenseOut = previewDense;
      Ranged previewShortOut = previewShort;
      if (preview && targetRoot != null) {
         boolean attached = true;
         // A dense preview is created on the first call and attached to the target only then;
         // later calls just refresh its points and length.
         if (previewDenseOut == null) {
            attached = false;
            previewDenseOut = new Ranged(null, document);
            previewDenseOut.setLocked(false);
            previewDenseOut.setLabel(kind, false);
         }

         previewDenseOut.setPoints(result);
         previewDenseOut.setLength(pathRadius, false);
         previewDenseOut.rebuild();
         previewDenseOut.notifyChange(ChangeKind.STRUCTURE_MODIFIED, true);

         if (!attached) {
            previewDenseOut.attach(targetRoot, null, true, true, false, true);
         }
      }

      // The short preview gets 1.2 times the mean step and is excluded from the candidate tree on
      // creation.
      if (attach) {
         double shortWeight = 1.2;
         if (previewShortOut == null) {
            previewShortOut = new Ranged(null, document);
            previewShortOut.setLocked(false);
            rootCandidates.isolate(previewShortOut, document, IsolationMode.EXCLUDE);
         }
         previewShortOut.setPoints(result);
         previewShortOut.setLength(shortWeight * pathRadius, false);
         previewShortOut.finish();
      }

      return new Ranged[]{previewDenseOut, previewShortOut};
   }

   /**
    * Returns null when the document, its target or the target's record is missing. Otherwise a
    * circle is fitted at the clicked point, and when that succeeds, two walks run from its center
    * in opposite directions, using its radius as the step. Any found halves are joined, attached
    * as one route and stored in the returned settings along with a success flag and a message.
    */
   @Deprecated
   public static Settings3 buildRouteSettings(DoublePoint3 clicked, Campaign document) {
      double headLength = 0.03;
      double tailshortLength = 0.002;
      double minWeight = 0.005;
      double pathWeight = 0.8;
      // 1.5 × 0.8 = 1.2, passed as the first size argument of the circle fit.
      double searchScan = 1.5 * pathWeight;
      if (document == null) {
         return null;
      }
      ProjectDocument root = document.getTarget();
      if (root == null) {
         return null;
      }
      ConverterBase record = root.getRecord();
      if (record == null) {
         return null;
      }
      List<SettingsBase> contentReuse = new ArrayList<>();
      contentReuse.add(root.getContent());
      Document3 target = document.getLibrary().findDocument(true);
      boolean saveDebug = true;
      String rootDir = document.getWorkingDirectory();
      Path outputDir = Paths.get(rootDir + STRINGS[6]);
      Checks.ensureDirectory(outputDir);

      FittedCircle anchor = Stats.fitCircle(
            clicked,
            searchScan,
            tailshortLength,
            headLength,
            new FitSettings(true, minWeight, pathWeight),
            document,
            contentReuse,
            null,
            false,
            0,
            null,
            null,
            true,
            null,
            2
      );

      String resultMessage;
      boolean routed = false;
      Settings3 settings = new Settings3();

      if (anchor != null) {
         DoubleVector3 direction = anchor.getTransform().getDirection();
         String radius = CollectionUtil.format(anchor.radius);
         String pos = CollectionUtil.join(anchor.getX(), anchor.getY(), anchor.getZ(), " ");
         String dir = CollectionUtil.join(direction.x, direction.y, direction.z, " ");
         resultMessage = STRINGS[22] + radius + STRINGS[15] + pos + STRINGS[13] + dir;

         Item3 searchRoot = new Item3(record, null, true, STRINGS[25]);

         Map<CachedShape, CachedShape> candidateCache = new HashMap<>();
         int visitLimit = 8;

         DoublePoint3 origin = new DoublePoint3(anchor.getX(), anchor.getY(), anchor.getZ());
         DoubleVector3 dir1 = anchor.getTransform().getDirection();
         Ranged informative = buildRoute(origin, dir1, anchor.radius, searchRoot, visitLimit,
               outputDir, STRINGS[14], candidateCache, saveDebug, target);

         // The direction is negated in place before the second walk, so it runs opposite to the
         // first.
         dir1.negate();
         Ranged informative2 = buildRoute(origin, dir1, anchor.radius, searchRoot, visitLimit,
               null, null, candidateCache, saveDebug, target);

         if (informative != null || informative2 != null) {
            routed = true;
            List<FloatPoint3> points1 = informative == null ? null : informative.getPoints(false);
            List<FloatPoint3> points2 = informative2 == null ? null : informative2.getPoints(false);
            List<FloatPoint3> merged = new ArrayList<>();
            if (informative == null) {
               merged.addAll(points2);
            } else if (informative2 == null) {
               merged.addAll(points1);
            } else {
               // Both walks begin their plans at the anchor center. The second route is reversed
               // and the first appended without its opening point, so [O, b1, b2] and [O, a1, a2]
               // become [b2, b1, O, a1, a2].
               for (int i = points2.size() - 1; i >= 0; i--) {
                  merged.add(points2.get(i));
               }
               for (int i = 1; i < points1.size(); i++) {
                  merged.add(points1.get(i));
               }
            }

            // Point-count weighted mean of the two weights: 10 points at 0.4 and 30 at 0.8 give (4
            // + 24) / 40 = 0.7.
            double mergedWeight = 0.0;
            int mergedCount = 0;
            if (informative != null) {
               mergedWeight += (double) (informative.pointCount() * informative.getWeight(false));
               mergedCount += informative.pointCount();
            }
            if (informative2 != null) {
               mergedWeight += (double) (informative2.pointCount() * informative2.getWeight(false));
               mergedCount += informative2.pointCount();
            }
            mergedWeight /= mergedCount;

            Ranged newRoot = new Ranged(null, document);
            newRoot.setLocked(false);
            newRoot.setPoints(merged);
            newRoot.setWeight(mergedWeight);
            newRoot.setName(STRINGS[12], false);
            newRoot.attach(target, "", true, true, false, true);

            // Both halves are registered with the app context for viewing alongside the merged
            // route.
            if (saveDebug) {
               List<Ranged> active = new ArrayList<>();
               if (informative != null) {
                  active.add(informative);
               }
               if (informative2 != null) {
                  active.add(informative2);
               }
               Settings3 viewerSettings = new Settings3();
               viewerSettings.put(STRINGS[29], active);
               viewerSettings.put(STRINGS[20], true);
               AppContext3.instance().register(viewerSettings);
            }

            settings.put(STRINGS[19], newRoot);
            resultMessage = resultMessage + STRINGS[18];
         } else {
            resultMessage = resultMessage + STRINGS[30];
         }

         // The cache shared by both walks is invalidated only after both have finished.
         CachedShape.invalidateAll(candidateCache);
      } else {
         resultMessage = STRINGS[0];
      }

      // The success flag and message are set on every path that gets this far, whether or not an
      // anchor was found.
      settings.put(STRINGS[23], routed);
      settings.put((Object) STRINGS[4], (Object) resultMessage);
      return settings;
   }
}
