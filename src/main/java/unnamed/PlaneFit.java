package unnamed;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.Vector2;

import annotations.NotNull;

import app.render.IsolationFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

/**
 * Surface plane fit from samples
 *
 */
public class PlaneFit {

   public static final double TOLERANCE_TINY = 0.000001;
   public static final double TOLERANCE_SMALL = 0.00001;
   public static final double TOLERANCE_MEDIUM = 0.0001;
   public static final double TOLERANCE_LARGE = 0.01;
   public static final double ONE = 1.0;
   public static final double TENTH = 0.1;

   public DoublePoint3 center = null; // center of plane
   public boolean valid = false; // flag that indicates fit successful
   public DoubleVector3 axis = null; // normal vector of plane
   public double residual = Double.POSITIVE_INFINITY; // residual of the fit
   public boolean refined = false;
   public boolean projected = false; // axis oriented towards a reference point

   @Override
   public String toString() {
      if (center == null || axis == null) {
         return lookupStrings[0];
      }
      return lookupStrings[5] + axis.x + " " + axis.y + " " + axis.z + lookupStrings[1] + center.x + " " + center.y + " " + center.z + lookupStrings[2] + residual;
   }

   /**
    * Signed distance of a point from the plane (positive on the side its axis points to)
    *
    * @param point point to measure
    * @return distance along the axis
    */
   public double distanceTo(Coordinate point) {
      return Distances.dot(Distances.difference(point, center), axis) / axis.length();
   }

   /**
    * Fit plane to list of points
    *
    * @param points points to be fit
    * @param minSamples threshold required to fit plane
    * @param refine flag that indicates outliers should be removed and plane re-fit
    * @return fitted plane, left empty when there are too few points
    */
   /**
    * Fit plane to list of points, kept only when it is close enough
    *
    * @param points points to be fit
    * @param tolerance largest mean residual a kept fit may have
    * @param refine flag that indicates outliers should be removed and plane re-fit
    * @return fitted plane, left without axis (not valid) when too few points or the residual exceeds the tolerance
    */
   public static PlaneFit fit(List<?> points, double tolerance, boolean refine) {
      PlaneFit fit = fitPlane(points, 3, refine);
      if (fit.valid && fit.residual > tolerance) {
         fit.valid = false;
         fit.axis = null;
      }
      return fit;
   }

   public static PlaneFit fitPlane(List<?> points, int minSamples, boolean refine) {
      int mode = CloudUtils.getMode();
      PlaneFit fit = new PlaneFit();
      boolean flagged = mode != 0;
      if (points != null && !points.isEmpty() && points.size() >= minSamples) {
         DoubleVector3 normal = new DoubleVector3(0.0, 0.0, 0.0);
         double[] axis = new double[3];
         double[] matrix = new double[4];
         short[] isUsed = new short[points.size()];
         for (int i = 0; i < points.size(); i++) {
            isUsed[i] = 1;
         }
         double[] residuals = new double[points.size()];
         double residual = Double.POSITIVE_INFINITY;
         boolean done = false;
         int numSamples = isUsed.length;
         do {
            residual = EllipsoidFitter.meanError(points, isUsed, residuals, axis, matrix);
            if (!refine || residual < TOLERANCE_TINY) {
               done = true;
               if (!flagged) {
                  continue;
               }
            }
            double threshold = .50;
            // residual of the bin that encloses half of the samples
            Histogram hist = new Histogram(residuals, isUsed, 100);
            double min = hist.getMin();
            int[] bins = hist.getBins();
            long total = hist.getTotal();
            double binSize = hist.getBinWidth();
            int count = 0;
            double max = 0.0;
            int bin = 0;
            boolean checkFirst = !flagged;
            while (!checkFirst || bin < bins.length - 1) {
               checkFirst = true;
               max = min + (bin + 1) * binSize;
               count += bins[bin];
               if (count > (threshold * total)) {
                  break;
               }
               bin++;
            }
            // mark outliers
            int threshCount = 0;
            int numSamplesCount = (int) (numSamples * threshold);
            int sampleIndex = 0;
            checkFirst = !flagged;
            while (!checkFirst || sampleIndex < residuals.length) {
               checkFirst = true;
               if (isUsed[sampleIndex] == 1) {
                  boolean outlier = residuals[sampleIndex] >= max;
                  if (outlier) {
                     isUsed[sampleIndex] = 0;
                  }
                  if (!outlier || flagged) {
                     if (threshCount < numSamplesCount) {
                        threshCount++;
                        if (flagged) {
                           isUsed[sampleIndex] = 0;
                        }
                     }
                     else {
                        isUsed[sampleIndex] = 0;
                     }
                  }
               }
               sampleIndex++;
            }
            if (threshCount < minSamples) {
               done = true;
               if (!flagged) {
                  continue;
               }
            }
            numSamples = threshCount;
         } while (!done);
         normal.set(axis);
         normal.normalize(); // must be normalized
         double[] centroid = new double[3];
         VectorStats.averageComponents(points, isUsed, centroid);
         fit.center = new DoublePoint3(centroid[0], centroid[1], centroid[2]);
         fit.valid = true;
         fit.axis = normal;
         fit.residual = residual;
         return fit;
      }
      return fit;
   }

   public static PlaneFit fitFromScene(Coordinate coordinate, Campaign campaign, double radius, List<SettingsBase> sources, int colorLimit, List<AbstractMapFeature> typesToTrace, boolean strict, int defaultLayerId, boolean planarize, boolean refine) {
      SphereObject region = new SphereObject(null, campaign);
      region.setRadius(radius, false);
      region.placeAt(coordinate, campaign, false);
      int mode = CloudUtils.getMode();
      region.recomputeBounds();
      Map hss = null;
      List filters = new ArrayList<>();
      filters.add(new IsolationFilter(region));
      boolean flagged = mode != 0;
      Map<?, ?> layerMap = CloudUtils.buildLayerMap(filters, sources, typesToTrace, colorLimit, strict, defaultLayerId, null, 0, BasePoint::new, hss);
      if (layerMap == null) {
         return null;
      }
      DoublePoint3 reference = null;
      List<Object> records = new ArrayList<>();
      for (Map.Entry<?, ?> entry : layerMap.entrySet()) {
         SettingsBase source = (SettingsBase) entry.getKey();
         List<?> samples = (List<?>) entry.getValue();
         if (CollectionUtil.isEmpty((Collection<?>) samples) && flagged) {
            continue;
         }
         Campaign fromCampaign = source.getStyle();
         if (fromCampaign != null && reference == null) {
            Context3 context = fromCampaign.getContext();
            if (context != null) {
               Iterator<?> iterator = samples.iterator();
               boolean checkFirst = flagged;
               while (!checkFirst || iterator.hasNext()) {
                  checkFirst = true;
                  Candidate candidate = context.findCandidate(((PointState) iterator.next()).getFlags());
                  if (candidate != null) {
                     reference = AppContext5.transformPoint(candidate.getPosition(), fromCampaign, campaign);
                     if (flagged) {
                        break;
                     }
                  }
               }
            }
         }
         Matrix4 transform = AppContext5.matrixBetween(fromCampaign, campaign);
         if (transform != null) {
            Iterator<?> iterator = samples.iterator();
            boolean checkFirst = flagged;
            while (!checkFirst || iterator.hasNext()) {
               checkFirst = true;
               Record tinyRecord = Record.fromPoint((PointState) iterator.next());
               tinyRecord.setTransform(transform);
               records.add(tinyRecord);
            }
            if (flagged) {
               continue;
            }
         }
         records.addAll(samples);
      }
      final int numSamples = Math.max(Config.minSamples, (int) (Config.minFraction * records.size()));
      PlaneFit fit = fitPlane(records, numSamples, refine);
      if (fit == null || fit.axis == null) {
         return null;
      }
      if (planarize) {
         Distances.scaleVector(fit.axis, Config.alignmentScale);
      }
      // put plane axis in same general direction as the reference point
      if (reference != null) {
         DoubleVector3 counter = Distances.directionTo(reference, coordinate);
         double dotProduct = Distances.dot((Vector2) fit.axis, (Vector2) counter);
         if (dotProduct > 0.0) {
            fit.axis.negate(); // flip
         }
      }
      return fit;
   }

   /**
    * Convenience method to fit plane from samples near a point
    *
    * @param coordinate  point on surface
    * @param campaign  campaign of point
    * @param radius region search radius
    * @param samples candidate points
    * @return  plane
    */
   public static PlaneFit fitFromSamples(@NotNull DoublePoint3 coordinate, Campaign campaign, double radius, List<PointState> samples) {
      final int minSamples = Config.minSamples;
      List<?> unit = Graph.extractSubset(coordinate, campaign, 100, radius, samples, minSamples);
      if (unit == null || unit.size() < minSamples) {
         AppLog.logger.error(lookupStrings[3]);
         return null;
      }
      return fitPlane(unit, minSamples, false);
   }

   /**
    * Convenience method to fit plane for entity on surface
    *
    * @param entity  entity to trace
    * @param coordinate  point on surface
    * @param index  index of the reference candidate
    * @param radius  trace radius
    * @param depth  number of samples to collect and fit
    * @param sampleSpacing  spacing of the samples
    * @return  plane
    */
   public static PlaneFit fitFromTarget(@NotNull SettingsBase entity, @NotNull DoublePoint3 coordinate, int index, double radius, int depth, double sampleSpacing) {
      final double searchRadius = 30.0 * sampleSpacing;
      Campaign campaign = entity.getStyle();
      Context3 context = campaign != null ? campaign.getContext() : null;
      HashMap hss = new HashMap<>();
      List<SettingsBase> sources = new ArrayList<>();
      sources.add(entity);
      List records = CloudUtils.traceFromPoint(coordinate, campaign, radius, null, sources, null, false, 0, Segment::new, 0, hss);
      CachedShape.invalidateAll(hss);
      if (CollectionUtil.isEmpty((Collection<?>) records) || records.size() < depth) {
         AppLog.logger.debug(lookupStrings[4] + (records == null ? 0 : records.size()) + "");
         return null;
      }
      Graph aggregateGraph = new Graph(100, sampleSpacing, records, campaign);
      aggregateGraph.refineUntilSized();
      Node5 node = aggregateGraph.findCellNear(coordinate, searchRadius);
      if (node == null) {
         AppLog.logger.debug(lookupStrings[6]);
         return null;
      }
      List path = new ExpansionSearch(aggregateGraph, node).pathsWithin(depth, depth);
      if (path == null) {
         return null;
      }
      PlaneFit fit = fitPlane(path, depth, false);
      if (fit == null || fit.axis == null) {
         return null;
      }
      Candidate candidate = null;
      if (context != null) {
         candidate = context.findCandidate(index);
      }
      if (candidate != null) {
         DoubleVector3 counter = Distances.directionTo((Coordinate) candidate.getCoordinate(), (Coordinate) coordinate);
         double dotProduct = Distances.dot((Vector2) fit.axis, (Vector2) counter);
         if (dotProduct > 0.0) {
            fit.axis.negate(); // flip
         }
         fit.projected = true;
      }
      return fit;
   }

   /**
    * Fit plane around a point of a single entity
    *
    * @param coordinate  point to fit around
    * @param radius search radius
    * @param hit entity to fit
    * @return  plane
    */
   public static PlaneFit fitFromHit(DoublePoint3 coordinate, double radius, SettingsBase hit, boolean projectToHit) {
      if (coordinate == null || hit == null) {
         return null;
      }
      List<SettingsBase> test = new ArrayList<>();
      test.add(hit);
      return fitFromScene(coordinate, hit.getStyleLegacy(), radius, test, 2, null, false, 0, projectToHit, true);
   }

   /**
    * Fit axis around a point given in another campaign
    *
    * @param coordinate  point that becomes the translation
    * @param axis  direction the fitted axis is oriented along
    * @param sourceCampaign  campaign of point and axis
    * @param targetCampaign  campaign to fit in
    * @param radius  search radius
    * @param sources  entities to fit
    * @param colorLimit
    * @param typesToTrace types to fit
    * @param strict
    * @param defaultLayerId layer for models without color
    * @param planarize  flag passed to the scene fit
    * @param refine  flag that indicates outliers should be removed
    * @param maxResidual  error threshold
    * @return  transform, or null when no fit within the threshold was found
    */
   public static Transform computeAxisFit(DoublePoint3 coordinate, DoubleVector3 axis, Campaign sourceCampaign, Campaign targetCampaign, double radius, List<SettingsBase> sources, int colorLimit, List<AbstractMapFeature> typesToTrace, boolean strict, int defaultLayerId, boolean planarize, boolean refine, double maxResidual) {
      DoublePoint3 temporary = AppContext5.transformPoint(coordinate, sourceCampaign, targetCampaign);
      DoubleVector3 temporary1 = AppContext5.transformVector(axis, sourceCampaign, targetCampaign);
      PlaneFit fit = fitFromScene(temporary, targetCampaign, radius, sources, colorLimit, typesToTrace, strict, defaultLayerId, planarize, refine);
      if (fit == null || fit.axis == null || fit.residual > maxResidual) {
         return null;
      }
      DoubleVector3 temporarily = new DoubleVector3(fit.axis);
      // keep relative to entered direction
      if (temporary1 != null && Distances.dot((Vector2) temporarily, (Vector2) temporary1) < 0.0) {
         temporarily.negate();
      }
      Transform temporary3 = new Transform();
      temporary3.setTranslation((Tuple3d) coordinate);
      temporary3.setAxis((Vector2) temporarily, false);
      return temporary3;
   }

   private static final String[] lookupStrings;

   static {
      String[] decoded = new String[7];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0004';
      int offset = -1;
      int seed = 30;
      boolean lastPart = false;
      while (!data.isEmpty()) { // the table is empty: the strings stay unset
         offset++;
         char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask;
            switch (pos % 7) {
            case 0:
               mask = 3;
               break;
            case 1:
               mask = 2;
               break;
            case 2:
               mask = 108;
               break;
            case 3:
               mask = 1;
               break;
            case 4:
               mask = 38;
               break;
            case 5:
               mask = 21;
               break;
            default:
               mask = 9;
               break;
            }
            chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
            pos++;
         } while (pos < chars.length);
         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset < dataLength) {
            chunkLength = data.charAt(offset);
            continue;
         }
         if (lastPart) {
            break;
         }
         // second block of strings uses another seed
         data = "";
         dataLength = "".length();
         chunkLength = '\u0005';
         offset = -1;
         seed = 6;
         lastPart = true;
      }
      lookupStrings = decoded;
   }

}
