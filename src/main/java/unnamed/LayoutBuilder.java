/*
 * Detects a cylindrical item in point-cloud data around a campaign's center, grows its two ends
 * along its axis, and can wrap it in a routed Ranged group. generateLayout turns a RenderJob into
 * a RouteContext, reports progress as LeveledEffect jobs, and calls buildSheet, which calls
 * buildItem and then buildOutline. buildOutline gathers candidate directions through
 * generateDirections, sampleRays and findBoundary, then keeps the best cluster fit through
 * searchBestCut and selectBestCandidate. placeSegment grows an end step by step: findCut collects
 * hits in a probe cylinder with collectHits, finds where the surface stops with measureCut, and
 * fits circles slice by slice. The RouteContext is shared by all of these; its cancel flag is
 * checked between steps, and it carries the log, the previous item, the tags and the base path for
 * debug output.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import app.render.IsolationFilter;

import geom.Coord;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector2;
import geom.DoubleVector3;
import geom.FloatVector3;
import geom.IntPoint;
import geom.Point2;
import geom.Point3;
import geom.Vector3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class LayoutBuilder {
   /**
    * Table of 85 texts filled by the static initializer and read by index for log messages, file
    * and folder names, and the result texts of generateLayout.
    */
   private static final String[] strings;
   public static final boolean DISABLED_FLAG = false;
   public static final boolean ENABLED_FLAG = true;
   public static final boolean RESERVED_FLAG = false;
   /**
    * When true, createSegmentItem sweeps start offsets through ChainRouter instead of running the
    * cone search; the static initializer sets it to false.
    */
   public static boolean skipChecks;
   /**
    * Passed by buildItem as the rebuild argument of buildOutline; the static initializer sets it
    * to false.
    */
   public static boolean forceRebuild;
   public static final double CUT_SPACING = 0.08;
   public static final double CUT_MARGIN = 0.2;
   public static final double EDGE_SPACING = 0.08;
   public static final double EDGE_MARGIN = 0.2;
   /**
    * Holds the inverse of the class's desired assertion status, so the payload check in
    * generateLayout runs only when assertions are enabled.
    */
   static final boolean assertionsDisabled;

   /**
    * Runs one detection job: it fills a RouteContext from the job and its RouteOptions payload,
    * builds the sheet, labels and registers it, and sends DETECT effects before and after the
    * work; it returns the result text only when options.returnLabel is set, otherwise null.
    */
   public static String generateLayout(RenderJob job, int index, Map<CachedShape, CachedShape> shapeCache) {
      List items = job.items;
      DoublePoint3 grid = job.grid;
      Campaign source = job.source;
      boolean mirrored = job.mirrored;
      String indent = AbstractParameterSet.getLabel();
      int level = job.level;
      Path outputPath = job.outputPath;
      Object payload = job.payload;
      ElementBuilder context = job.context;
      boolean collectStats = Config.collectStats;
      double minSpacing = Config.minSpacing;
      double maxSpacing = Config.maxSpacing;
      // The context takes the stats flag and spacing bounds from Config; bounds and items must be
      // set before the flags below, which buildSheet and buildItem read.
      RouteContext routeContext = new RouteContext(job, collectStats, minSpacing, maxSpacing);
      routeContext.setBounds(grid, source);
      routeContext.setItems(items);
      routeContext.basePath = outputPath;
      routeContext.parentItem = null;
      routeContext.ready = true;
      // The default label is a fixed text plus the index, so index 3 gives that text followed by
      // "3"; a non-blank job.label replaces it later.
      String label = strings[63] + index;
      routeContext.previous = null;
      routeContext.parentItem = null;
      routeContext.detailed = false;
      routeContext.grouped = false;
      boolean placeItem = true;
      if (!assertionsDisabled && !(payload instanceof RouteOptions)) {
         throw new AssertionError(strings[29]);
      }

      RouteOptions options = payload instanceof RouteOptions ? (RouteOptions) payload : null;
      if (options != null) {
         routeContext.detailed = options.detailed;
         routeContext.grouped = options.grouped;
         // Grouping forces detailed mode, so buildSheet extends both ends of the item before it
         // replaces that item with a group.
         if (routeContext.grouped) {
            routeContext.detailed = true;
         }

         // The constraint set is configured only when stats collection is on; otherwise it keeps
         // whatever state the RouteContext gave it.
         if (collectStats) {
            routeContext.constraints.configure(collectStats, minSpacing, maxSpacing);
         }

         // Start tags and their meta are copied as a pair; end and mid tags are copied only when
         // both are present, so the context never gets one of them without the other from the
         // options.
         if (options.startTags != null) {
            routeContext.startTags = options.startTags;
            routeContext.startMeta = options.startMeta;
         }

         if (options.endTags != null && options.midTags != null) {
            routeContext.endTags = options.endTags;
            routeContext.midTags = options.midTags;
            routeContext.endMeta = options.endMeta;
            routeContext.midMeta = options.midMeta;
         }
      }

      // The first effect reports the DETECT phase; a job that is already finished is reported as
      // DONE_FAIL and returns before anything is built.
      LeveledEffect detectEffect = new LeveledEffect(job);
      detectEffect.setPhase(Phase.DETECT);
      if (job.isFinished()) {
         detectEffect.setStatus(Status.DONE_FAIL);
         String result = strings[51];
         JobScheduler.notifyListeners(new Job(detectEffect));
         return options.returnLabel ? result : null;
      }

      // The ONGOING notification goes out before the long build so listeners can show progress.
      detectEffect.setStatus(Status.ONGOING);
      JobScheduler.notifyListeners(new Job(detectEffect));
      routeContext.log.addAndLog(strings[10], strings[17], true);
      // The features list stays null here and is passed unchanged to buildSheet and
      // createParameters.
      List features = null;
      PerfTimer timer = new PerfTimer();
      // The "\t" prefix indents every log line written during the build by one level under this
      // method's lines.
      Node7 sheet = buildSheet(routeContext, features, mirrored, level, context, shapeCache, options.placeInCampaign, placeItem, options.alignEdges, options.mirrorY, options.smoothEdges, "\t");
      routeContext.log.addAndLog(strings[10], strings[40] + Log.formatDuration(timer.elapsedMillis()), true);
      LeveledEffect resultEffect = new LeveledEffect(job);
      resultEffect.setPhase(Phase.DETECT);
      String result;
      done: {
         // A null sheet marks the effect as failed and sets the failure text before the labeled
         // block is left.
         if (sheet == null) {
            resultEffect.setStatus(Status.DONE_FAIL);
            result = strings[14];
            if (indent != null) {
               break done;
            }
         }

         routeContext.log.addAndLog(strings[10], strings[11], true);
         PerfTimer paramsTimer = new PerfTimer();
         // The parameter set is built from the context's layers; its text form is stored as sheet
         // meta and logged.
         AbstractParameterSet params = sheet.createParameters(routeContext.getLayers(), features, mirrored, level);
         if (params != null) {
            String description = params.toString();
            sheet.setMeta(strings[72], (Object) description, false);
            routeContext.log.addAndLog(strings[10], strings[66] + description, true);
         }

         routeContext.log.addAndLog(strings[10], strings[39] + Log.formatDuration(paramsTimer.elapsedMillis()), true);
         if (!CollectionUtil.isBlank(job.label)) {
            label = job.label;
         }

         // For a cylinder, job.label is used as a MessageFormat pattern whose argument is the
         // diameter converted from metres to inches and formatted with format(1); for example,
         // 0.0508 m puts the inch value 2 into the {0} slot.
         if (sheet instanceof Cylinder2) {
            float diameter = ((Cylinder2) sheet).getDiameter(false);
            Measurement measurement = new Measurement<>(LengthUnit.METRE, diameter);
            label = MessageFormat.format(job.label != null ? job.label : "", measurement.convertTo(LengthUnit.INCH).format(1));
         }

         sheet.setText(label, true);
         // The group change is recorded only when the sheet's campaign has a recorder.
         if (sheet.getCampaign() != null && sheet.getCampaign().getRecorder() != null) {
            sheet.getCampaign().getRecorder().record(ChangeKind.GROUP_MODIFIED, context, false);
         }

         // The sheet is registered with the current session only when the options ask for it to be
         // added to the view.
         if (options.addToView) {
            Session.current().register(sheet);
         }

         resultEffect.setStatus(Status.DONE_SUCCESS);
         // A Ranged sheet reports its length and its count minus one, so a count of 4 gives level
         // 3; a plain cylinder reports its width and level 1.
         double length = sheet instanceof Ranged ? ((Ranged) sheet).getLength() : ((Cylinder2) sheet).getWidth(false);
         int count = sheet instanceof Ranged ? ((Ranged) sheet).getCount() - 1 : 1;
         resultEffect.setAmount(length);
         resultEffect.setLevel(count);
         resultEffect.setNode(sheet);
         result = strings[24];
      }

      // The final effect is sent for both success and failure, and the result text is logged at
      // debug level.
      JobScheduler.notifyListeners(new Job(resultEffect));
      Log.logger.debug(strings[19] + result);
      return options.returnLabel ? result : null;
   }

   /**
    * Builds one cylinder through buildItem, places it when asked, extends both ends in detailed
    * mode, and in grouped mode replaces it with a routed Ranged group; it returns null when the
    * item fails, when the context is cancelled, or when routing fails.
    */
   public static Node7 buildSheet(@NotNull RouteContext routeContext, List<AbstractMapFeature> features, boolean mirrored, int level, ElementBuilder builder, Map<CachedShape, CachedShape> shapeCache, boolean placeInCampaign, boolean placeItem, boolean alignEdges, boolean mirrorY, boolean smoothEdges, @NotNull String prefix) {
      String indent = AbstractParameterSet.getLabel();
      PerfTimer timer = new PerfTimer();
      ElementBuilder activeBuilder = builder;
      // Without a builder, the builder comes from the primary entry of the session campaign's
      // library, if there is one.
      if (activeBuilder == null) {
         Campaign options = Session.getCampaign();
         Library library = options != null ? options.getLibrary() : null;
         activeBuilder = library != null && library.getPrimary() != null ? library.getPrimary().getBuilder() : null;
      }

      Campaign campaign = activeBuilder != null ? activeBuilder.getCampaign() : null;
      routeContext.log.addAndLog(strings[10], prefix + strings[42], true);
      // The item is built with radius -1.0 (the fitted radius is used), no end extension and no
      // placement, because this method places and extends it itself.
      Cylinder2 item = buildItem(routeContext, features, mirrored, level, -1.0, false, false, activeBuilder, shapeCache, placeItem, alignEdges, mirrorY, smoothEdges, prefix + "\t");
      routeContext.log.addAndLog(strings[10], prefix + strings[45] + Log.formatDuration(timer.elapsedMillis()), true);
      if (item == null) {
         return null;
      }

      if (routeContext.isCancelled()) {
         return null;
      }

      // Placement and recording need a campaign that has both a placer and a recorder; otherwise
      // the item stays unplaced.
      if (placeInCampaign && campaign != null && campaign.getPlacer() != null && campaign.getRecorder() != null) {
         campaign.getPlacer().place(item, activeBuilder, new Format2(alignEdges, mirrorY, smoothEdges), placeItem, -1, null);
         campaign.getRecorder().record(ChangeKind.ITEM_ADDED, builder, false, item);
      }

      if (routeContext.detailed) {
         PerfTimer segmentTimer = new PerfTimer();
         Path segmentPath = routeContext.basePath != null ? routeContext.basePath.resolve(strings[50]) : null;
         // End 0 is handled first, then end 1, and each writes its debug files under its own
         // subfolder, which is named from a fixed text plus the end number.
         for (int end = 0; end < 2; end++) {
            Path endPath = segmentPath != null ? segmentPath.resolve(strings[73] + end).resolve(strings[69]) : null;
            placeSegment(end, item, features, routeContext.getLayers(), routeContext.constraints, mirrored, level, placeInCampaign, endPath, routeContext, prefix + "\t");
         }

         routeContext.log.addAndLog(strings[10], prefix + strings[67] + Log.formatDuration(segmentTimer.elapsedMillis()), true);
         // After extension, the new axis, height and width are logged as a single summary line.
         String axis = CollectionUtil.join(item.getAxisList(false), " ");
         String height = CollectionUtil.formatFloat(Float.valueOf(item.getHeight(false)));
         String width = CollectionUtil.formatFloat(Float.valueOf(item.getWidth(false)));
         String summary = strings[48] + axis + strings[7] + height + strings[16] + width;
         routeContext.log.addAndLog(strings[10], prefix + summary, true);
      }

      if (!routeContext.grouped) {
         return item;
      }

      if (routeContext.isCancelled()) {
         return null;
      }

      routeContext.log.addAndLog(strings[10], prefix + strings[75], true);
      new PerfTimer();
      // The group spans the item's two endpoints with a radius of half the item's diameter; for
      // example, a diameter of 0.3 gives 0.15.
      Ranged group = new Ranged(null, item.getCampaign());
      List endpoints = new ArrayList<>();
      endpoints.add(item.getEndpoint(0, false));
      endpoints.add(item.getEndpoint(1, false));
      group.setBounds(endpoints, 0.5F * item.getDiameter(false));
      group.finalizeShape();
      // The original item is deleted through the app dispatcher, because the group takes its
      // place.
      List removed = new ArrayList<>();
      removed.add(item);
      if (AppContext3.getInstance() != null) {
         AppContext3.getInstance().dispatch(ActionType.DELETE_ITEMS, removed);
      }

      // This step checks the builder argument and not activeBuilder, so a null argument skips
      // placing the group even when a fallback builder was found.
      if (campaign != null && builder != null && campaign.getPlacer() != null && campaign.getRecorder() != null) {
         campaign.getPlacer().place(group, builder, new Format2(item.isAlignEdges(), item.isMirrorY(), item.isSmoothEdges()), placeItem, -1, null);
         campaign.getRecorder().record(ChangeKind.GROUP_MODIFIED, builder, false);
      }

      // A result of -1 from buildRoutes counts as failure: the group is deleted and null is
      // returned.
      if (RoutePlanner.buildRoutes(routeContext, group, features, mirrored, level, shapeCache, true, true, true, prefix) == -1) {
         List discarded = new ArrayList<>();
         discarded.add(group);
         if (AppContext3.getInstance() != null) {
            AppContext3.getInstance().dispatch(ActionType.DELETE_ITEMS, discarded);
         }

         group = null;
      }

      // A kept group is rebuilt and then told to recalculate its shape before it is returned.
      if (group != null) {
         group.rebuild(false);
         group.notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
      }

      return group;
   }

   /**
    * Finds the cylinder outline around the context's center; when the context holds a previous
    * item, that item is reshaped to the outline and returned in place of the outline; with
    * extendEnds set, both ends are then grown through placeSegment.
    */
   public static Cylinder2 buildItem(@NotNull RouteContext routeContext, List<AbstractMapFeature> features, boolean mirrored, int level, double radius, boolean extendEnds, boolean place, ElementBuilder builder, Map<CachedShape, CachedShape> shapeCache, boolean placeItem, boolean alignEdges, boolean mirrorY, boolean smoothEdges, @NotNull String prefix) {
      Cylinder2 previous = routeContext.previous;
      String indent = AbstractParameterSet.getLabel();
      ElementBuilder activeBuilder = builder;
      lookup: {
         // The builder falls back to the previous item's document builder, then to the primary
         // library entry of the session campaign.
         if (activeBuilder == null) {
            if (previous != null && previous.getDocument() != null) {
               activeBuilder = previous.getDocument().getBuilder();
               if (indent != null) {
                  break lookup;
               }
            }

            Campaign options = Session.getCampaign();
            if (options != null) {
               Library library = options.getLibrary();
               activeBuilder = library != null && library.getPrimary() != null ? library.getPrimary().getBuilder() : null;
            }
         }
      }

      Campaign campaign = activeBuilder != null ? activeBuilder.getCampaign() : null;
      // A previous item that belongs to a different campaign than the builder's stops the build
      // with a DONE_FAIL effect.
      if (previous != null && previous.getCampaign() != campaign) {
         String message = prefix + strings[3];
         routeContext.log.addAndLog(strings[10], message, true);
         LeveledEffect.create(routeContext.job, Phase.DETECT, Status.DONE_FAIL, null, message);
         return null;
      }

      // The center found here is only logged; buildOutline looks it up again and fails there if it
      // is missing.
      DoublePoint3 center = routeContext.findCenter(campaign);
      String centerText = center != null ? CollectionUtil.join(center, " ") : strings[37];
      routeContext.log.addAndLog(strings[10], prefix + strings[25] + centerText, true);
      PerfTimer timer = new PerfTimer();
      Cylinder2 outline = buildOutline(routeContext, features, mirrored, level, campaign, Config.outlineFactor, radius, forceRebuild, shapeCache, prefix + "\t");
      routeContext.log.addAndLog(strings[10], prefix + strings[26] + Log.formatDuration(timer.elapsedMillis()), true);
      if (outline == null) {
         return null;
      }

      if (routeContext.isCancelled()) {
         return null;
      }

      DoublePoint3 start = routeContext.findStart(campaign);
      DoublePoint3 end = routeContext.findEnd(campaign);
      // This happens only when both a start and an end are known and the ends are not going to be
      // extended.
      if (start != null && end != null && !extendEnds) {
         // trim the outline to the known start and end along its own axis
         DoublePoint3 origin = outline.getEndpoint(0, false);
         DoubleVector3 axis = outline.getAxis(false);
         Transform frame = new Transform();
         frame.setOrigin((Tuple3d) origin);
         frame.setAxis((Vector3) axis, false);
         // Start and end are measured as signed distances along the axis from endpoint 0; with the
         // origin at z=0 and the axis +z, a start at z=1 and an end at z=4 become new endpoints 1
         // and 4 units along the line.
         double startOffset = frame.dotNormal(start.x, start.y, start.z);
         double endOffset = frame.dotNormal(end.x, end.y, end.z);
         // The radius stays at half the current diameter, so only the length changes.
         outline.setEndpoints(frame.toWorldPoint(0.0, 0.0, startOffset), frame.toWorldPoint(0.0, 0.0, endOffset), 0.5 * outline.getDiameter(false));
         outline.rebuildMesh();
         outline.refresh();
      }

      if (routeContext.isCancelled()) {
         return null;
      }

      placement: {
         // The previous item takes the outline's endpoints and radius; change notifications are
         // sent only when place is set.
         if (previous != null) {
            previous.setEndpoints(outline.getEndpoint(0, false), outline.getEndpoint(1, false), 0.5 * outline.getDiameter(false));
            previous.rebuildMesh();
            previous.refresh();
            if (!place) {
               break placement;
            }

            previous.notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
            previous.notifyChange(ChangeKind.STRUCTURE_MODIFIED, false);
            if (indent != null) {
               break placement;
            }
         }

         // A new outline gets the format flags and is placed and recorded only when place is set
         // and the campaign has both a placer and a recorder.
         Format2 format = new Format2(alignEdges, mirrorY, smoothEdges);
         outline.setFormat(format);
         if (place && campaign != null && campaign.getPlacer() != null && campaign.getRecorder() != null) {
            campaign.getPlacer().place(outline, activeBuilder, format, placeItem, -1, null);
            campaign.getRecorder().record(ChangeKind.ITEM_ADDED, activeBuilder, false, outline);
         }
      }

      Cylinder2 result = previous != null ? previous : outline;
      if (!extendEnds) {
         return result;
      }

      PerfTimer segmentTimer = new PerfTimer();
      Path segmentPath = routeContext.basePath != null ? routeContext.basePath.resolve(strings[52]) : null;
      // The cancel flag is checked before each end, and each end writes into its own debug
      // subfolder.
      for (int endIndex = 0; endIndex < 2; endIndex++) {
         if (routeContext.isCancelled()) {
            return null;
         }

         Path endPath = segmentPath != null ? segmentPath.resolve(strings[9] + endIndex).resolve(strings[46]) : null;
         placeSegment(endIndex, result, features, routeContext.getLayers(), routeContext.constraints, mirrored, level, place, endPath, routeContext, prefix + "\t");
      }

      routeContext.log.addAndLog(strings[10], prefix + strings[0] + Log.formatDuration(segmentTimer.elapsedMillis()), true);
      return result;
   }

   /**
    * Wraps a single direction in a list so sampleDirections can be used with one seed.
    */
   private static List<Transform> sampleAroundDirection(@NotNull FloatVector3 direction, DoublePoint3 center, double distance, double coneAngle, int level, boolean addAxes, boolean addCone) {
      List directions = new ArrayList<>();
      directions.add(direction);
      return sampleDirections(directions, center, distance, coneAngle, level, addAxes, addCone);
   }

   /**
    * Builds one Transform per unique icosphere face taken from the given directions, the six unit
    * axes and cone samples; each transform's normal is the face and its origin is the center moved
    * by distance along that normal.
    */
   private static List<Transform> sampleDirections(@Nullable List<FloatVector3> directions, DoublePoint3 center, double distance, double coneAngle, int level, boolean addAxes, boolean addCone) {
      String indent = AbstractParameterSet.getLabel();
      int count = 0;
      for (FloatVector3 direction : directions) {
         if (direction != null) {
            count++;
         }
      }

      List faces = new ArrayList<>();
      // Input directions are added only when at least one of them is non-null.
      if (count > 0) {
         for (FloatVector3 direction : directions) {
            if (direction == null && indent != null) {
               continue;
            }

            Icosphere.addUniqueFace(direction, faces, false);
         }
      }

      // The six positive and negative unit axes are added as faces; addUniqueFace keeps duplicates
      // out.
      if (addAxes) {
         Icosphere.addUniqueFace(new FloatVector3(0.0F, 0.0F, 1.0F), faces, false);
         Icosphere.addUniqueFace(new FloatVector3(0.0F, 0.0F, -1.0F), faces, false);
         Icosphere.addUniqueFace(new FloatVector3(-1.0F, 0.0F, 0.0F), faces, false);
         Icosphere.addUniqueFace(new FloatVector3(1.0F, 0.0F, 0.0F), faces, false);
         Icosphere.addUniqueFace(new FloatVector3(0.0F, -1.0F, 0.0F), faces, false);
         Icosphere.addUniqueFace(new FloatVector3(0.0F, 1.0F, 0.0F), faces, false);
      }

      cone: if (addCone) {
         if (!CollectionUtil.isEmpty(directions)) {
            for (FloatVector3 direction : directions) {
               if (direction == null && indent != null) {
                  continue;
               }

               // Each direction adds the icosphere faces at this level that fall within coneAngle
               // of it.
               for (FloatVector3 face : Icosphere.getFacesWithinAngle(level, direction, coneAngle, true)) {
                  Icosphere.addUniqueFace(face, faces, true);
               }
            }

            if (indent != null) {
               break cone;
            }
         }

         // without input directions the cone is sampled over the whole sphere
         for (FloatVector3 face : Icosphere.getFacesWithinAngle(level, null, coneAngle, true)) {
            Icosphere.addUniqueFace(face, faces, true);
         }
      }

      List transforms = new ArrayList<>();
      for (Object face : faces) {
         Transform transform = new Transform();
         transform.setNormal((FloatVector3) face, true);
         // The origin is the center plus normal times distance; for example, center (0,0,0),
         // normal +z and distance 1.5 give (0,0,1.5), and distance 0 leaves it at the center.
         transform.setOrigin((Tuple3d) Distances.offset(center, transform.getNormal(), distance));
         transforms.add(transform);
      }

      return transforms;
   }

   /**
    * Grows one end of the item outward through repeated findCut calls, moving the endpoint by each
    * cut's advance and re-aiming along a line fitted through the circle centers found; it returns
    * true when the end moved and false when cancelled or when nothing was added.
    */
   public static boolean placeSegment(int endIndex, @NotNull Cylinder2 item, List<AbstractMapFeature> features, List<SettingsBase> layers, ConstraintSet constraints, boolean mirrored, int level, boolean refresh, Path path, ProgressContext progress, @NotNull String prefix) {
      String indent = AbstractParameterSet.getLabel();
      Campaign campaign = item.getCampaign();
      double height = item.getHeight(false);
      // The search range of each step is derived from the item's height through ScaleTable.
      double spacing = ScaleTable.spacingFor(height);
      DoublePoint3 first = item.getEndpoint(0, false);
      DoublePoint3 second = item.getEndpoint(1, false);
      DoubleVector3 axis = item.getAxis(false);
      DoublePoint3 anchor = endIndex == 0 ? first : second;
      // End 0 grows against the item axis and end 1 grows along it, so the search always faces
      // away from the item.
      DoubleVector3 direction = endIndex == 0 ? new DoubleVector3(-axis.x, -axis.y, -axis.z) : new DoubleVector3(axis);
      Transform frame = new Transform();
      frame.setOrigin((Tuple3d) anchor);
      frame.setAxis((Vector3) direction, true);
      double advance = 0.0;
      boolean finished = false;
      int step = 0;
      String message = prefix + strings[38] + endIndex;
      if (progress != null && progress.log != null) {
         progress.log.addAndLog(strings[53], message, true);
      }

      // Both original endpoints seed the fit, so the fitted line combines the item's own axis with
      // the new circle centers.
      List positions = new ArrayList<>();
      positions.add(first);
      positions.add(second);
      PerfTimer timer = new PerfTimer();
      // keep cutting while each cut reaches the end of its search range
      while (!finished) {
         if (ProgressContext.isCancelled(progress)) {
            return false;
         }

         SpatialCell cell = findCut(frame, height, campaign, advance, spacing, step, features, layers, mirrored, level, path, progress != null ? progress.log : null, prefix);
         // No cell means no hits ahead or a zero cut, and the end stays where it is.
         if (cell == null) {
            break;
         }

         for (Object child : cell.children()) {
            positions.add(((FittedCircle) child).getPosition());
         }

         Transform fitted = ChainFinder.combine(positions);
         finished = cell.height() != cell.width() - 1;
         // The next frame starts from the cell's anchor; when circles were found, it is replaced
         // by the fitted line with its origin moved to the anchor's projection onto that line.
         frame = new Transform(cell.anchor());
         if (fitted != null && cell.children() != null && cell.children().size() > 0) {
            Transform aligned = new Transform(fitted);
            double offset = aligned.projectAlong(anchor);
            aligned.setOrigin((Tuple3d) Distances.offset(aligned.getOrigin(), aligned.getAxis(), offset));
            frame = aligned;
         }

         // The advance adds up over the steps; steps of 0.3 and 0.2 put the end 0.5 from the
         // original anchor along the current axis.
         advance += cell.centerY();
         item.setEndpoint(endIndex, Distances.offset(anchor, frame.getAxis(), advance));
         item.rebuildMesh();
         // When refresh is set, the item is redrawn and rebuilt after each step.
         if (refresh) {
            item.refresh();
            item.notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
            item.rebuild();
            if (indent == null) {
               break;
            }
         }

         step++;
      }

      long elapsed = timer.elapsedMillis();
      String advanceText = CollectionUtil.formatDecimal(Double.valueOf(advance), 2);
      String duration = Log.formatDuration(elapsed);
      String summary = prefix + strings[80] + endIndex + strings[61] + advanceText + strings[34] + duration;
      // The rate is computed only for a non-zero advance, which avoids dividing by zero; 400 ms
      // over an advance of 2.0 gives 200 ms per unit.
      if (advance != 0.0) {
         String rate = Log.formatDuration((long) ((float) elapsed / (float) advance));
         summary = summary + strings[44] + rate + strings[59];
      }

      if (progress != null && progress.log != null) {
         progress.log.addAndLog(strings[10], summary, true);
      }

      return advance != 0.0;
   }

   /**
    * Takes the hits in a probe cylinder ahead of the frame, finds with measureCut where the
    * surface stops, then fits one circle per slice up to that point; it returns null when there
    * are no hits or the cut is 0.
    */
   private static SpatialCell findCut(@NotNull Transform frame, double height, Campaign campaign, double advance, double spacing, int step, List<AbstractMapFeature> features, List<SettingsBase> layers, boolean mirrored, int level, Path path, GroupedLog log, @NotNull String prefix) {
      String indent = AbstractParameterSet.getLabel();
      double cellSize = ScaleTable.cellSize(height);
      Transform start = new Transform(frame);
      // The window spans maxExtent in cells but never fewer than Config.minLevels; a maxExtent of
      // 0.5 with a cell size of 0.05 gives 10.
      int windowSize = (int) (ScaleTable.maxExtent(height) / cellSize);
      if (windowSize < Config.minLevels) {
         windowSize = Config.minLevels;
      }

      // The number of bins over the search range; a spacing of 1.0 with a cell size of 0.05 gives
      // 20.
      int binCount = (int) (spacing / cellSize);
      start.getOrigin();
      List hits = collectHits(start, campaign, height, advance, spacing, features, layers, mirrored, level, cellSize, 1);
      if (CollectionUtil.isEmpty(hits)) {
         return null;
      }

      Transform shifted = new Transform(start);
      // The shifted frame starts where this step begins, so measureCut and the slices below
      // measure positions from the current end and not from the anchor.
      shifted.setOrigin((Tuple3d) Distances.offset(start.getOrigin(), start.getAxis(), advance));
      int cut = measureCut(shifted, height, step, hits, spacing, cellSize, cellSize, windowSize, Config.bandFactor, path, log, prefix + "\t");
      if (cut == 0) {
         return null;
      }

      int cutIndex = cut;
      // A cut of -1 means no stop was found in the range, so the cut takes the last bin; with 20
      // bins that is 19.
      if (cutIndex == -1) {
         cutIndex = binCount - 1;
      }

      double cutLength = cutIndex * cellSize;
      double boxSize = ScaleTable.boxSize(height);
      double sliceDepth = ScaleTable.sliceDepth(height);
      // Six slice steps fit between the two slice depths; with a spacing of 1.0, a slice depth of
      // 0.1 and a cut length of 0.95, the step is 0.8/6 ≈ 0.133 and the slice count is
      // (0.85/0.133) truncated, which is 6.
      double sliceStep = (spacing - sliceDepth - sliceDepth) / 6;
      int sliceCount = (int) ((cutLength - sliceDepth) / sliceStep);
      List circles = new ArrayList<>();
      for (int slice = 0; slice < sliceCount; slice++) {
         double sliceStart = sliceStep * slice;
         List points = new ArrayList<>();
         List indices = new ArrayList<>();
         for (int hit = 0; hit < hits.size(); hit++) {
            DoublePoint3 point = ((PointState) hits.get(hit)).getPoint3d();
            double along = shifted.projectAlong(point);
            // Only hits strictly inside this slice's depth window are kept, as 2D points in the
            // frame's local plane, and their list positions are kept with them.
            if (along > sliceStart && along < sliceStart + sliceDepth) {
               double x = shifted.localX(point);
               double y = shifted.localY(point);
               points.add(new Point2D2(x, y));
               indices.add(Integer.valueOf(hit));
            }
         }

         Transform sliceFrame = new Transform(shifted);
         sliceFrame.setOrigin((Tuple3d) Distances.offset(shifted.getOrigin(), shifted.getAxis(), sliceStart));
         double probeStep = Config.probeStep;
         CircleDetector detector = CircleDetector.clusterCircles(sliceFrame, boxSize, boxSize, points, indices, probeStep, height, path, strings[43] + step + strings[18] + slice, false, null, ScaleTable.cellSize(height), ScaleTable.minRadius(height), ScaleTable.maxRadius(height), Config.probeCount);
         // Of the circles found in a slice, the one nearest the local origin, which lies on the
         // current axis, is kept.
         FittedCircle circle = detector != null ? detector.findNearest(0.0, 0.0) : null;
         if (circle != null) {
            circles.add(circle);
         }
      }

      return new SpatialCell(start, advance, cutLength, cellSize, binCount, cutIndex, circles);
   }

   /** The cluster map with the search settings of the config (its probe step as the least ratio). */
   public static ClusterMap build(Transform frame, double width, double height, List<PointState> points, String name, double radius, double minRadius, double maxRadius, Coordinate hint, boolean circular, Path path, double spacing, Config config) {
      return createClusterMap(frame, width, height, points, name, radius, minRadius, maxRadius, hint, circular, path, spacing, Config.probeStep);
   }

   /**
    * Returns null for no points; otherwise it runs the cluster search with a cell size derived
    * from the radius, refreshes with the hint, and when a path is given writes two heatmaps and
    * two bin dumps for layers 0 and 1.
    */
   public static ClusterMap createClusterMap(Transform frame, double width, double height, List<PointState> points, String name, double radius, double minRadius, double maxRadius, Coordinate hint, boolean circular, Path path, double spacing, double threshold) {
      if (CollectionUtil.isEmpty(points)) {
         return null;
      }

      double cellSize = ScaleTable.cellSize(radius);
      ClusterMap clusterMap = new ClusterMap(frame, name, width, height, cellSize, spacing, points);
      clusterMap.setCircular(circular);
      clusterMap.runSearch(radius, minRadius, maxRadius, path, threshold, hint);
      clusterMap.refresh(hint);
      if (path != null) {
         FileUtils2.ensureDirectory(path);
         clusterMap.saveHeatmap(path.resolve(strings[41]).toString(), 0);
         clusterMap.saveHeatmap(path.resolve(strings[54]).toString(), 1);
         clusterMap.saveBins(path.resolve(strings[70]).toString(), 0);
         clusterMap.saveBins(path.resolve(strings[56]).toString(), 1);
      }

      return clusterMap;
   }

   /**
    * Creates an unplaced cylinder with the given endpoints and radius and finalizes its shape.
    */
   public static Cylinder2 createEdgeItem(DoublePoint3 start, DoublePoint3 end, Campaign campaign, double radius) {
      Cylinder2 item = new Cylinder2(null, campaign);
      item.setEndpoints(start, end, radius);
      item.finalizeShape();
      return item;
   }

   /**
    * Finds a cylinder starting near from, either through a ChainRouter sweep when skipChecks is
    * set or through a cone search of candidate planes scored by searchBestCut.
    */
   public static Cylinder2 createSegmentItem(DoublePoint3 from, DoublePoint3 to, double radius, Campaign campaign, ElementBuilder builder, @NotNull RouteContext routeContext, List<AbstractMapFeature> features, boolean mirrored, int level, Map<CachedShape, CachedShape> shapeCache, int segmentIndex, Path path, @NotNull String prefix) {
      String indent = AbstractParameterSet.getLabel();
      DoubleVector3 direction = Distances.direction(to, from);
      Transform frame = new Transform();
      frame.setAxis((Vector3) Distances.direction(from, to), false);
      frame.setOrigin((Tuple3d) from);
      String name = "";
      routeContext.log.addAndLog(strings[10], prefix + strings[32] + segmentIndex + strings[5] + CollectionUtil.join(from, " "), true);
      Cylinder2 item = null;
      if (skipChecks) {
         // sweep the start point along the direction and take the first route found
         double span = 5.0;
         double range = 2.0 * span;
         int steps = 5;
         double stepSize = range / steps;
         for (int stepIndex = 0; stepIndex < steps; stepIndex++) {
            // The angle argument is π/4 radians, which is 45 degrees.
            item = ChainRouter.routeSegment(Distances.offset(from, direction, (-span + stepIndex * stepSize) * radius), direction, 0.7853981633974483, radius, routeContext.getLayers(), features, campaign, builder, mirrored, level, path, name, routeContext.constraints, routeContext.log, prefix);
            if (item != null && indent != null) {
               return item;
            }
         }

         return item;
      }

      // The probe point lies one radius along the direction; candidate planes sit 1.5 radii around
      // it, covering a π/2 cone at icosphere level 1 plus the six axes.
      DoublePoint3 probe = Distances.offset(from, direction, 1.0 * radius);
      FloatVector3 normal = new FloatVector3(direction);
      normal.normalize();
      List<Transform> candidates = sampleAroundDirection(normal, probe, 1.5 * radius, 1.5707963267948966, 1, true, true);
      List accepted = new ArrayList<>();
      for (Transform transform : candidates) {
         // Candidates whose normal points against the direction by more than Config.angleTolerance
         // are skipped.
         if (transform.getNormal().dot(normal) < -Config.angleTolerance && indent != null) {
            continue;
         }

         accepted.add(transform);
      }

      // With useCenter and keepNormals false, no center hint is used and each normal is flipped to
      // face away from from.
      item = searchBestCut(accepted, campaign, routeContext, features, mirrored, level, radius, from, false, false, name, path, shapeCache, routeContext.log, "\t" + prefix);
      return item;
   }

   /**
    * For each candidate plane, this builds an analysis box, collects the isolated hits inside it
    * and picks the best cluster fit; it keeps the fit with the most members, can stop early at
    * Config.minMembers, and turns the winner into an edge item.
    */
   private static Cylinder2 searchBestCut(List<Transform> candidates, Campaign campaign, @NotNull RouteContext routeContext, List<AbstractMapFeature> features, boolean mirrored, int level, double radius, @NotNull DoublePoint3 center, boolean useCenter, boolean keepNormals, String name, Path path, Map<CachedShape, CachedShape> shapeCache, GroupedLog log, @NotNull String prefix) {
      List layers = routeContext.getLayers();
      String indent = AbstractParameterSet.getLabel();
      int minMembers = Config.minMembers;
      double cellSize = ScaleTable.cellSize(radius);
      double bandWidth = ScaleTable.bandWidth(radius, useCenter);
      double boxSize = ScaleTable.boxSize(radius);
      // Debug output goes to a folder named from the name plus a fixed text, which is emptied
      // before the search.
      Path searchPath = path != null ? path.resolve(name + strings[33]) : null;
      if (searchPath != null) {
         FileUtils2.ensureDirectory(searchPath);
      }

      FileUtils2.clearDirectory(searchPath, false);
      ClusterMap best = null;
      int candidateIndex = -1;
      for (Transform candidate : candidates) {
         if (routeContext.isCancelled()) {
            return null;
         }

         // The index starts at -1, so the first candidate is numbered 0 in its folder name.
         candidateIndex++;
         FloatVector3 normal;
         orient: {
            if (keepNormals) {
               normal = candidate.getNormal();
               if (indent != null) {
                  break orient;
               }
            }

            // flip the normal so that it points away from the center
            double facing = Distances.dot(Distances.direction(center, candidate.getPoint()), candidate.getNormal());
            normal = new FloatVector3(candidate.getNormal());
            if (facing < 0.0) {
               normal.negate();
            }
         }

         String normalText = CollectionUtil.join(candidate.getNormal(), "");
         String candidateName = strings[28] + candidateIndex + "" + normalText;
         Path candidatePath = searchPath != null ? searchPath.resolve(candidateName) : null;
         Transform frame = new Transform();
         frame.setNormal(normal, true);
         frame.setPosition(candidate.getPoint());
         // The analysis box uses half the box size across the plane and half the band width in
         // depth.
         Analysis analysis = Analysis.create(frame, campaign, boxSize / 2.0, boxSize / 2.0, bandWidth / 2.0);
         List filters = new ArrayList<>();
         filters.add(new IsolationFilter(analysis));
         List hits = CloudUtils.buildLayersScaled(filters, layers, features, campaign, mirrored, level, null, 0, Segment::new, shapeCache, cellSize, 1);
         if (routeContext.isCancelled()) {
            return null;
         }

         if (candidatePath != null) {
            CollectionUtil.ensureFile(candidatePath, candidateName, true);
         }

         // The center is passed as a search hint only when useCenter is set.
         ClusterMap found = selectBestCandidate(frame, hits, radius, useCenter ? center : null, keepNormals, candidatePath, candidateName);
         if (found == null && indent != null) {
            continue;
         }

         Pair result = found.getResult();
         List members = found.getMembers();
         if (result == null || members == null) {
            continue;
         }

         Distances.direction(((DoublePoint3[]) result.getKey())[0], ((DoublePoint3[]) result.getKey())[1]);
         // Only a strictly larger member count replaces the best fit, so on a tie the earlier
         // candidate wins.
         if (best == null || members.size() > best.getMembers().size()) {
            best = found;
         }

         if (best.getMembers().size() >= minMembers && indent != null) {
            break;
         }
      }

      // The winner is used only if it has a result and at least Config.minMembers members;
      // otherwise the method returns null.
      if (best != null && best.getResult() != null && best.getMembers().size() >= minMembers) {
         int size = best.getMembers().size();
         String message = prefix + strings[47] + size + strings[83];
         if (log != null) {
            log.addAndLog(strings[10], message, true);
         }

         // A positive radius argument is used as the radius; otherwise the radius fitted by the
         // cluster result is used.
         return createEdgeItem(((DoublePoint3[]) best.getResult().getKey())[0], ((DoublePoint3[]) best.getResult().getKey())[1], campaign, radius > 0.0 ? radius : ((Double) best.getResult().getValue()).doubleValue());
      }

      return null;
   }

   /**
    * Fits a plane through points near the center, projects the points close to that plane into it,
    * grids them with one radius per cell, and builds a Contour from the points in the 3×3 cells
    * around the center; it returns that frame and contour, or null.
    */
   private static Pair<Transform, Contour> findBoundary(@NotNull DoublePoint3 center, Campaign campaign, List<PointState> points, double radius, Path path) {
      String indent = AbstractParameterSet.getLabel();
      // Points within 2% of the radius from the plane count as lying on it; a radius of 0.5 gives
      // 0.01.
      double planeTolerance = 0.02 * radius;
      int sampleCount = Config.sampleCount;
      List samples = Graph.extractSubset(center, campaign, 100, radius, points, 3 * sampleCount);
      if (samples == null) {
         Log.logger.error(strings[79]);
         return null;
      }

      PlaneFit plane = PlaneFit.fitPlane(samples, sampleCount, true);
      if (plane != null && plane.axis != null) {
         Transform frame = new Transform();
         frame.setOrigin((Tuple3d) center);
         frame.setAxis((Vector3) plane.axis, false);
         double maxU = 0.0;
         double maxV = 0.0;
         List projected = new ArrayList<>();
         // project the points lying close to the fitted plane
         for (PointState point : points) {
            if (Math.abs(frame.dotNormal(point.getFloatX(), point.getFloatY(), point.getFloatZ())) > planeTolerance && indent != null) {
               continue;
            }

            double u = frame.localU(point.getFloatX(), point.getFloatY(), point.getFloatZ());
            double v = frame.localV(point.getFloatX(), point.getFloatY(), point.getFloatZ());
            projected.add(new Point2(u, v));
            if (Math.abs(u) > maxU) {
               maxU = Math.abs(u);
            }

            if (Math.abs(v) > maxV) {
               maxV = Math.abs(v);
            }
         }

         double width = 2.0 * maxU;
         double height = 2.0 * maxV;
         Point3 corner = new Point3(-(float) maxU - 2.0F * (float) radius, -(float) maxV - 2.0F * (float) radius);
         // The grid covers twice the largest extents plus margins; with maxU 1.0 and a radius of
         // 0.5, the width 2.0 gives 4 + 3 = 7 columns, and the corner sits at -2.0.
         int columns = (int) Math.ceil(width / radius) + 3;
         int rows = (int) Math.ceil(height / radius) + 3;
         Grid grid = new Grid(corner, columns, rows, radius, false);
         grid.addPoints(projected, 1, null, false, true);
         grid.build();
         IntPoint centerCell = grid.toCell(0.0, 0.0);
         int reach = 1;
         // A reach of 1 takes the center cell and its direct neighbours in both directions.
         List cells = grid.cellsAround(centerCell.x, centerCell.y, reach, reach);
         if (CollectionUtil.isEmpty(cells)) {
            Log.logger.debug(strings[13]);
            return null;
         }

         List boundary = new ArrayList<>();
         for (Object cell : cells) {
            List entries = (List) grid.cellMap().get((Integer) cell);
            if (CollectionUtil.isEmpty(entries) && indent != null) {
               continue;
            }

            for (Object entry : entries) {
               List indices = ((Flags3) entry).getIndices();
               if (CollectionUtil.isEmpty(indices) && indent != null) {
                  continue;
               }

               for (Object pointIndex : indices) {
                  // The stored indices point into the projected list, so the boundary holds the 2D
                  // points of those cells.
                  boundary.add((Coord) projected.get(((Integer) pointIndex).intValue()));
               }
            }
         }

         if (CollectionUtil.isEmpty(boundary)) {
            Log.logger.debug(strings[12]);
            return null;
         }

         Contour contour = new Contour(boundary);
         if (path != null) {
            int imageWidth = grid.width();
            int imageHeight = grid.height();
            BufferedImage heatmap = grid.renderImage(grid.cellMap(), imageWidth, imageHeight, 50);
            BufferedImage image = new BufferedImage(imageWidth, imageHeight, heatmap.getType());
            Graphics2D graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            graphics.drawImage(heatmap, 0, 0, imageWidth, imageHeight, null);
            Point2 firstStart = contour.getFirstLineStart();
            Point2 firstEnd = contour.getFirstLineEnd();
            IntPoint firstStartCell = grid.toCell(firstStart.x, firstStart.y);
            IntPoint firstEndCell = grid.toCell(firstEnd.x, firstEnd.y);
            // Image rows grow downward, so the grid row is flipped as height - 1 - y.
            Point2 firstStartPixel = new Point2(firstStartCell.x, imageHeight - 1 - firstStartCell.y);
            Point2 firstEndPixel = new Point2(firstEndCell.x, imageHeight - 1 - firstEndCell.y);
            Point2 secondStart = contour.getSecondLineStart();
            Point2 secondEnd = contour.getSecondLineEnd();
            IntPoint secondStartCell = grid.toCell(secondStart.x, secondStart.y);
            IntPoint secondEndCell = grid.toCell(secondEnd.x, secondEnd.y);
            Point2 secondStartPixel = new Point2(secondStartCell.x, imageHeight - 1 - secondStartCell.y);
            Point2 secondEndPixel = new Point2(secondEndCell.x, imageHeight - 1 - secondEndCell.y);
            FeatureFlags2.drawLine(graphics, firstStartPixel, firstEndPixel, Color.GREEN, null, null);
            FeatureFlags2.drawLine(graphics, secondStartPixel, secondEndPixel, Color.RED, null, null);
            graphics.dispose();
            // The radius is scaled by 1000 and formatted into the image's file name.
            String scale = String.format(strings[82], Double.valueOf(radius * 1000.0));
            String extension = ImageFormat.JPG.extension();
            ImageWriter.save(image, path.resolve(strings[6] + scale + extension), ImageFormat.JPG);
         }

         return new Pair<>(frame, contour);
      }

      Log.logger.debug(strings[21]);
      return null;
   }

   /**
    * Builds a probe cylinder from origin + advance to spacing further along the axis, with a
    * radius of height times Config.radiusScale, and returns the points that the isolation filter
    * keeps inside it.
    */
   private static List<PointState> collectHits(Transform frame, Campaign campaign, double height, double advance, double spacing, List<AbstractMapFeature> features, List<SettingsBase> layers, boolean mirrored, int level, double cellSize, int scale) {
      double radius = height * Config.radiusScale;
      DoublePoint3 start = Distances.offset(frame.getOrigin(), frame.getAxis(), advance);
      DoublePoint3 end = Distances.offset(start, frame.getAxis(), spacing);
      Cylinder2 probe = new Cylinder2(null, campaign);
      probe.setEndpoints(start, end, radius);
      probe.finalizeShape();
      List filters = new ArrayList<>();
      filters.add(new IsolationFilter(probe));
      return CloudUtils.buildLayersScaled(filters, layers, features, campaign, mirrored, level, null, 0, Segment::new, null, cellSize, scale);
   }

   /**
    * Sorts the hits into two histograms of position along the axis: points inside the wall and
    * points in a band around the wall. It then slides a window over the bins and returns the bin
    * where the surface stops, or -1 when none is found.
    */
   private static int measureCut(@NotNull Transform frame, double radius, int step, @NotNull List<PointState> hits, double spacing, double binSize, double cellSize, int windowSize, double bandFactor, Path path, GroupedLog log, @NotNull String prefix) {
      PerfTimer timer = new PerfTimer();
      String indent = AbstractParameterSet.getLabel();
      double tolerance = bandFactor * radius;
      int binCount = (int) (spacing / binSize);
      Histogram inner = new Histogram(binCount, binSize, 0.0);
      Histogram band = new Histogram(binCount, binSize, 0.0);
      // sort the hits by their distance from the cylinder wall
      for (PointState hit : hits) {
         DoublePoint3 point = hit.getPoint3d();
         double x = frame.localX(point);
         double y = frame.localY(point);
         double along = frame.projectAlong(point);
         // The offset is the radial distance minus the radius; with a radius of 0.1 and a
         // tolerance of 0.01, a point at radial distance 0.08 has an offset of -0.02 and counts as
         // inner.
         double offset = Math.sqrt(x * x + y * y) - radius;
         if (offset < -tolerance) {
            inner.addValue(along);
            if (indent != null) {
               continue;
            }
         }

         if (offset < tolerance) {
            band.addValue(along);
         }
      }

      if (log != null) {
         log.addAndLog(strings[10], prefix + strings[23] + step + strings[31] + Log.formatDuration(timer.elapsedMillis()), true);
      }

      int cut = -1;
      // The empty limit is the low threshold scaled by the window size, because it is compared
      // with a sum over the whole window.
      double emptyLimit = windowSize * ScaleTable.lowThreshold(radius, binSize);
      double fullLimit = ScaleTable.highThreshold(radius, binSize);
      if (log != null) {
         log.addAndLog(strings[10], strings[27] + radius + strings[57] + binSize, true);
         log.addAndLog(strings[10], strings[64] + emptyLimit + strings[20] + fullLimit, true);
         log.addAndLog(strings[10], strings[81] + windowSize, true);
      }

      int emptyCount = 0;
      int firstEmpty = -1;
      // Windows start at bins 0 to binCount - windowSize - 1; when the window is as wide as the
      // range or wider, no window is scanned and the cut stays -1.
      int lastStart = binCount - windowSize;
      PerfTimer scanTimer = new PerfTimer();
      for (int bin = 0; bin < lastStart; bin++) {
         int bandSum = 0;
         int innerSum = 0;
         int lastInner = -1;
         for (int windowOffset = 0; windowOffset < windowSize; windowOffset++) {
            if (bin + windowOffset < band.getBinCount()) {
               bandSum += band.getBin(bin + windowOffset);
            }

            if (bin + windowOffset < inner.getBinCount()) {
               int value = inner.getBin(bin + windowOffset);
               innerSum += value;
               if (value > 0) {
                  lastInner = bin + windowOffset;
               }
            }
         }

         // firstEmpty records the first sparse window; emptyCount counts every sparse window seen
         // and is never reset, so the windows need not be consecutive.
         if (bandSum < emptyLimit) {
            if (firstEmpty == -1) {
               firstEmpty = bin;
            }

            emptyCount++;
         }

         if (innerSum > fullLimit) {
            String message = prefix + strings[65] + step + strings[62] + bin + strings[15] + innerSum + strings[8] + fullLimit + "";
            if (log != null) {
               log.addAndLog(strings[10], message, true);
            }

            // A full window cuts midway between the last inner bin and the window start; lastInner
            // 12 at bin 8 gives (12 + 8 - 1) / 2 = 9, with no inner bin it gives bin - 1, and the
            // result is clamped at 0.
            cut = Math.max(lastInner > -1 ? (lastInner + bin - 1) / 2 : bin - 1, 0);
            if (indent != null) {
               break;
            }
         }

         if (emptyCount == windowSize) {
            String message = prefix + strings[65] + step + strings[1] + bin + strings[71] + bandSum + strings[4] + emptyLimit + "";
            if (log != null) {
               log.addAndLog(strings[10], message, true);
            }

            // Once windowSize sparse windows have been seen, the cut falls one bin before the
            // first of them, clamped at 0.
            cut = Math.max(firstEmpty - 1, 0);
            if (indent != null) {
               break;
            }
         }

         // At the last window, any sparse window seen earlier still sets the cut before the first
         // one.
         if (bin == lastStart - 1 && firstEmpty != -1) {
            cut = Math.max(firstEmpty - 1, 0);
            if (indent != null) {
               break;
            }
         }
      }

      if (log != null) {
         log.addAndLog(strings[10], prefix + strings[65] + step + strings[78] + cut + strings[68] + Log.formatDuration(scanTimer.elapsedMillis()), true);
      }

      // When a path is given, both histograms are charted on a shared scale with the cut bin
      // marked.
      if (path != null) {
         int maxCount = Math.max(inner.getMaxCount(), band.getMaxCount());
         String innerNormalText = CollectionUtil.join(frame.getNormal(), "");
         inner.saveChart(binCount, maxCount, path.resolve(strings[35] + step + "" + innerNormalText).toString(), List.of(Integer.valueOf(cut)));
         String bandNormalText = CollectionUtil.join(frame.getNormal(), "");
         band.saveChart(binCount, maxCount, path.resolve(strings[58] + step + "" + bandNormalText).toString(), List.of(Integer.valueOf(cut)));
      }

      return cut;
   }

   /**
    * Runs one ExportWorker per slice depth, waits until every worker sets its flag, and returns
    * the map with the most members; it returns null when there are no hits, no result, or
    * endpoints that give no direction.
    */
   private static ClusterMap selectBestCandidate(Transform frame, List<PointState> hits, double radius, Coordinate hint, boolean circular, Path path, String name) {
      String indent = AbstractParameterSet.getLabel();
      if (path != null) {
         CollectionUtil.ensureFile(path, name, true);
      }

      if (CollectionUtil.isEmpty(hits)) {
         return null;
      }

      DoublePoint3 origin = frame.getOrigin();
      DoubleVector3 axis = new DoubleVector3(frame.getAxis());
      Transform searchFrame = new Transform();
      searchFrame.setOrigin((Tuple3d) origin);
      searchFrame.setAxis((Vector3) axis, false);
      double boxSize = ScaleTable.boxSize(radius);
      double minRadius = ScaleTable.minRadius(radius);
      double maxRadius = ScaleTable.maxRadius(radius);
      double[] depths;
      // A radius of -1.0 selects the default set of depths; any other radius uses a single slice
      // depth derived from it.
      if (radius == -1.0) {
         depths = ScaleTable.defaultLevels();
      } else {
         depths = new double[1];
         depths[0] = ScaleTable.sliceDepth(radius);
      }

      // Both maps are keyed by depth index; each worker writes its result and sets its flag under
      // that index.
      Map results = new HashMap<>();
      Map finished = new HashMap<>();
      for (int index = 0; index < depths.length; index++) {
         finished.put(index, new AtomicBoolean(false));
      }

      for (int index = 0; index < depths.length; index++) {
         double depth = depths[index];
         new ExportWorker(null, path, depth, searchFrame, boxSize, hits, name, radius, minRadius, maxRadius, hint, circular, finished, index, results).execute();
      }

      // wait until every worker has flagged its result
      boolean done = false;
      while (!done) {
         try {
            // Polls every 10 ms; an interrupt is logged and polling goes on.
            Thread.sleep(10L);
         } catch (InterruptedException exception) {
            Log.logger.error(strings[84]);
            Log.logger.error(Log.toText(exception));
         }

         int pending = 0;
         for (Object flag : finished.values()) {
            if (!((AtomicBoolean) flag).get()) {
               pending++;
            }
         }

         if (pending == 0) {
            done = true;
         }
      }

      ClusterMap best = null;
      for (int index = 0; index < depths.length; index++) {
         ClusterMap candidate = (ClusterMap) results.get(index);
         if (candidate == null || candidate.getMembers() == null && indent != null) {
            continue;
         }

         // Ties keep the earlier depth, because only a strictly larger member count replaces the
         // best map.
         if (best != null && candidate.getMembers().size() <= best.getMembers().size()) {
            continue;
         }

         best = candidate;
      }

      if (best == null || best.getResult() == null) {
         return null;
      }

      DoublePoint3 first = ((DoublePoint3[]) best.getResult().getKey())[0];
      DoublePoint3 second = ((DoublePoint3[]) best.getResult().getKey())[1];
      return (first != null && second != null ? Distances.direction(first, second) : null) != null ? best : null;
   }

   /**
    * With a start direction, this returns a single transform at the center whose normal is that
    * direction converted from startCampaign's frame into campaign's. Otherwise it traces points
    * around the center, turns them into rays with sampleRays, and samples unique faces around
    * those rays.
    */
   private static List<Transform> generateDirections(DoublePoint3 center, Campaign campaign, double radius, DoubleVector3 startDirection, Campaign startCampaign, double coneAngle, List<SettingsBase> layers, List<AbstractMapFeature> features, boolean mirrored, int level, Map<CachedShape, CachedShape> shapeCache, Path path) {
      String indent = AbstractParameterSet.getLabel();
      List transforms = new ArrayList<>();
      List<FloatVector3> directions = new ArrayList<>();
      if (startDirection != null) {
         DoubleVector3 converted = FrameConverter.convert(startDirection, startCampaign, campaign);
         DoubleVector3 unit = new DoubleVector3(converted);
         unit.normalize();
         FloatVector3 normal = new FloatVector3(unit);
         Transform transform = new Transform();
         transform.setOrigin((Tuple3d) center);
         transform.setNormal(normal, true);
         transforms.add(transform);
         if (indent != null) {
            return transforms;
         }
      }

      // The cosine of 2 degrees is the tolerance at which sampleRays treats two rays as the same.
      double cos = Math.cos(Distances.toRadians(2.0F));
      List<DoubleVector3> rays = sampleRays(radius, center, campaign, CloudUtils.traceFromPoint(center, campaign, ScaleTable.searchRadius(radius), null, layers, features, mirrored, level, Segment::new, 2, shapeCache), cos, path);
      if (!CollectionUtil.isEmpty(rays)) {
         for (DoubleVector3 ray : rays) {
            FloatVector3 direction = ray != null ? new FloatVector3(ray) : null;
            if (direction == null && indent != null) {
               continue;
            }

            direction.normalize();
            directions.add(direction);
         }
      }

      // A distance of 0 keeps every origin at the center; level 2 with axes and cone adds faces
      // around each ray.
      transforms = sampleDirections(directions, center, 0.0, coneAngle, 2, true, true);
      return transforms;
   }

   /**
    * For each level radius from ScaleTable, this finds a boundary at twice that radius and maps
    * the contour's centroid from the plane to a world vector; near-duplicate rays are dropped, and
    * null is returned for no points.
    */
   public static List<DoubleVector3> sampleRays(double radius, @NotNull DoublePoint3 center, Campaign campaign, List<PointState> points, double cosTolerance, Path path) {
      String indent = AbstractParameterSet.getLabel();
      if (CollectionUtil.isEmpty(points)) {
         return null;
      }

      double[] levels = ScaleTable.levels(radius);
      List<DoubleVector3> rays = new ArrayList<>();
      for (double levelRadius : levels) {
         Pair<Transform, Contour> boundary = findBoundary(center, campaign, points, 2.0 * levelRadius, path);
         Transform frame = boundary != null ? boundary.getKey() : null;
         Contour contour = boundary != null ? boundary.getValue() : null;
         if (frame != null && (contour != null || indent == null)) {
            DoubleVector2 centroid = contour.centroid();
            DoubleVector3 ray = frame.toWorldVector(centroid.x, centroid.y, 0.0);
            boolean duplicate = false;
            // A ray is kept only if it is not near any ray already kept, using the cosine
            // tolerance.
            for (DoubleVector3 existing : rays) {
               if (!Distances.isNear(ray, existing, cosTolerance, true)) {
                  continue;
               }

               duplicate = true;
               if (indent != null) {
                  break;
               }
            }

            if (!duplicate) {
               rays.add(ray);
            }
         }
      }

      return rays;
   }

   /**
    * Needs the context's center and fails with a DONE_FAIL effect without it; it logs the tags,
    * generates candidate directions, and keeps the best fit through searchBestCut with the center
    * as hint and the normals as given.
    */
   public static Cylinder2 buildOutline(@NotNull RouteContext routeContext, List<AbstractMapFeature> features, boolean mirrored, int level, Campaign campaign, double factor, double radius, boolean rebuild, Map<CachedShape, CachedShape> shapeCache, @NotNull String prefix) {
      DoublePoint3 center = routeContext.findCenter(campaign);
      if (center == null) {
         String message = prefix + strings[49];
         routeContext.log.addAndLog(strings[10], message, true);
         LeveledEffect.create(routeContext.job, Phase.DETECT, Status.DONE_FAIL, null, message);
         return null;
      }

      String message = prefix + strings[60];
      routeContext.log.addAndLog(strings[10], message, true);
      if (routeContext.startTags != null) {
         String text = CollectionUtil.join(routeContext.startTags, " ");
         routeContext.log.addAndLog(strings[10], prefix + strings[76] + text, true);
      }

      if (routeContext.endTags != null) {
         String text = CollectionUtil.join(routeContext.endTags, " ");
         routeContext.log.addAndLog(strings[10], prefix + strings[55] + text, true);
      }

      if (routeContext.midTags != null) {
         String text = CollectionUtil.join(routeContext.midTags, " ");
         routeContext.log.addAndLog(strings[10], prefix + strings[36] + text, true);
      }

      // The cone angle is π/6 radians, which is 30 degrees; the start tags are passed as the start
      // direction and the start meta as their campaign.
      List directions = generateDirections(center, campaign, radius, routeContext.startTags, routeContext.startMeta, 0.5235987755982988, routeContext.getLayers(), features, mirrored, level, shapeCache, routeContext.basePath);
      routeContext.log.addAndLog(strings[10], prefix + strings[74], true);
      // The search folder is named from a fixed text under the context's base path, and the log
      // prefix is indented one more level.
      Cylinder2 outline = searchBestCut(directions, campaign, routeContext, features, mirrored, level, radius, center, true, true, strings[30], routeContext.basePath, shapeCache, routeContext.log, "\t" + prefix);
      if (outline == null) {
         String failure = prefix + strings[77];
         routeContext.log.addAndLog(strings[10], failure, true);
         LeveledEffect.create(routeContext.job, Phase.DETECT, Status.DONE_FAIL, null, failure);
         return null;
      }

      String axis = CollectionUtil.join(outline.getAxisList(false), " ");
      String height = CollectionUtil.formatFloat(Float.valueOf(outline.getHeight(false)));
      String summary = prefix + strings[2] + axis + strings[22] + height;
      routeContext.log.addAndLog(strings[10], summary, true);
      return outline;
   }

   /**
    * Extends both ends of the item using the source's layer and features, with mirroring off,
    * level 0 and no debug path; it returns true when either end moved, and false when neither did
    * or the source has no layer content.
    */
   @Deprecated
   public static boolean applyToItem(Cylinder2 item, Item3 source, ConstraintSet constraints, boolean refresh, Map<CachedShape, CachedShape> shapeCache, int level, ProgressContext progress, @NotNull String prefix) {
      if (source != null && source.getContent() instanceof SettingsBase layer) {
         List layers = new ArrayList<>();
         layers.add(layer);
         List features = source.getFeatures();
         boolean first = placeSegment(0, item, features, layers, constraints, false, 0, refresh, null, progress, prefix);
         // Both ends are processed before the results are checked, so end 1 is extended even when
         // end 0 did not move.
         boolean second = placeSegment(1, item, features, layers, constraints, false, 0, refresh, null, progress, prefix);
         if (!first && !second) {
            return false;
         }

         return true;
      }

      return false;
   }

   public LayoutBuilder() {
   }

   // decodes the string table
   static {
      // Room for all 85 table entries, filled in order of count.
      String[] decoded = new String[85];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // The first chunk length is the initial value, and each later chunk length is read from the
      // packed text right after the previous chunk.
      char chunkLength = '\u0016';
      int position = -1;
      int key = 77;
      boolean secondPart = false;
      while (!packed.isEmpty()) { // the table is empty: the strings stay unset
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         // a chunk of at most one character is decoded once before the bounds check
         boolean checkBounds = chars.length > 1;
         int index = 0;
         while (!checkBounds || index < chars.length) {
            checkBounds = true;
            int mask;
            // The mask cycles through seven values by character position and is combined with the
            // part's key before the XOR.
            switch (index % 7) {
            case 0:
               mask = 103;
               break;
            case 1:
               mask = 3;
               break;
            case 2:
               mask = 84;
               break;
            case 3:
               mask = 126;
               break;
            case 4:
               mask = 98;
               break;
            case 5:
               mask = 61;
               break;
            default:
               mask = 89;
               break;
            }

            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         }

         // Each decoded chunk is interned and stored in the next table slot.
         decoded[count++] = new String(chars).intern();
         if ((position += chunkLength) < packedLength) {
            chunkLength = packed.charAt(position);
            continue;
         }

         if (secondPart) {
            break;
         }

         // When the first part ends, decoding goes on once with a second packed text, key and
         // chunk length; the end of the second part stops the loop.
         packed = "";
         packedLength = "".length();
         chunkLength = '\n';
         position = -1;
         key = 30;
         secondPart = true;
      }

      strings = decoded;
      // Read once here, so the assertion in generateLayout follows the class's desired assertion
      // status.
      assertionsDisabled = !LayoutBuilder.class.desiredAssertionStatus();
      // Both public flags start out false.
      skipChecks = false;
      forceRebuild = false;
   }
}
