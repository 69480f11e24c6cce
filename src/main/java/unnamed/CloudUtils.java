/*
 * Samples point rows from map features, either per layer style or from a scene's shape index. It
 * transforms those rows into a target coordinate system and can export them through a temporary
 * XYZ file that is converted into an output directory. The build and emit entry points split a
 * progress budget across styles and hand each style to a per-layer collector; flattenLayers and
 * transformLayer then merge and reproject the rows. The trace methods restrict sampling to a
 * temporary sphere or box first. The static mode, set to 0 in the static initializer, gates
 * exportCloud and getFallbackCode, and the static messages table supplies log texts and directory
 * names.
 */
package unnamed;

import annotations.NotNull;
import app.render.IsolationFilter;
import app.render.IsolationMode;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.MutablePoint4;
import geom.Vector2;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;

// point cloud sampling and export utilities
public class CloudUtils
{
  // resource caps
  public static final int MAX_SAMPLES = 10 * 1000 * 1000;
  public static final int MAX_BATCH = 1000 * 1000;
  /**
   * Allocated at class load with MAX_SAMPLES (10,000,000) slots, all null until filled. It is
   * public and static, so every user of the class shares this one array.
   */
  public static final MutablePoint4[] buffers = new MutablePoint4[MAX_SAMPLES];
  /**
   * Static and shared by all callers. exportCloud converts only while it is 0, and getFallbackCode
   * returns 65 only in that case.
   */
  private static int mode = 0;
  /**
   * Indexed by the code below: 0 names the temporary XYZ file, 3 the save and work subdirectory,
   * and 6 the exportCloud working directory; 1, 2, 4 and 5 are logged as error texts.
   */
  private static final String[] messages;

  static
  {
    // decodes the message table from two packed blocks
    final String[] decoded = new String[7];
    int next = 0;
    String packed = "";
    int packedLength = packed.length();
    int segmentLength = 8;
    // Runs inside the static initializer, so mode is 0 from class load until someone calls
    // setMode.
    setMode(0);
    int key = 98;
    boolean lastBlock = false;
    int pos = -1;
    while (!packed.isEmpty()) // the table is empty: the strings stay unset
    {
      // Each pass reads a segment of segmentLength characters starting at pos. Every character is
      // XORed with key combined with a mask chosen by position modulo 7, and the interned result
      // goes into the next table slot.
      pos++;
      final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
      int i = 0;
      do
      {
        final int mask;
        switch (i % 7)
        {
          case 0:
            mask = 104;
            break;
          case 1:
            mask = 20;
            break;
          case 2:
            mask = 112;
            break;
          case 3:
            mask = 89;
            break;
          case 4:
            mask = 26;
            break;
          case 5:
            mask = 25;
            break;
          default:
            mask = 1;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      }
      while (i < chars.length);

      decoded[next++] = new String(chars).intern();
      // The character right after a segment holds the length of the next one. When the first block
      // is used up, the second block is loaded with its own first length (29) and key (49), and
      // lastBlock stops the loop after that block is consumed.
      if ((pos += segmentLength) < packedLength)
      {
        segmentLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock)
      {
        break;
      }
      packed = "";
      packedLength = packed.length();
      segmentLength = 29;
      pos = -1;
      key = 49;
      lastBlock = true;
    }
    messages = decoded;
  }

  /**
   * Snapshots a worker's progress into a new state. For example, a worker at 30 gives percent 30,
   * progress 30 and remaining 70, while steps stays 0. A null worker gives percent 0 and remaining
   * 100. If the worker has a pending cancel request, the method returns null instead, so callers
   * must check for null before using the state.
   */
  public static ProgressState createProgressState(final ProgressWorker worker)
  {
    final ProgressState state = new ProgressState();
    state.percent = 0;
    if (null != worker)
      state.percent = worker.progressValue();

    state.remaining = 100 - state.percent;
    state.progress = state.percent;

    // The worker is marked cancellable on both paths: before bailing out on a cancel request, and
    // before returning the state.
    if (null != worker && worker.isCancelRequested()) {
      worker.setCancellable(true);
      return null;
    }

    if (null != worker)
      worker.setCancellable(true);

    return state;
  }

  /**
    Finds the point nearest to the start point in the provided list
    @return the nearest point, or null if none were found
  */
  public static DoublePoint3 findNearestPoint(
      final List<DoublePoint3> points,
      final Options2 startingCoordinateSystem,
      final DoublePoint3 start,
      final DoublePoint3 end,
      final Options2 coordinateSystem
  ) {
    // Returns null for a null or empty list, for a null line vector, and when no point yields a
    // usable vector from the start point.
    if (CollectionUtil.isNullOrEmpty(points)) {
      return null;
    }

    DoublePoint3 _point = null;
    DoublePoint3 _start = new DoublePoint3(start);
    DoublePoint3 _end = new DoublePoint3(end);

    // Only the copies of start and end are moved into the other system; the candidate points are
    // compared as given. A non-null transform is applied if either system is set.
    if (null != coordinateSystem || null != startingCoordinateSystem) {
      final Matrix4 transform = AppContext4.getInstance().getTransform(coordinateSystem, startingCoordinateSystem);
      if (null != transform) {
        transform.transform(_start);
        transform.transform(_end);
      }
    }

    // get the vector from start to end point
    final DoubleVector3 lineVector = Distances.vectorBetween(_start, _end);
    if (null == lineVector) {
      return null;
    }

    double bestDist = Double.MAX_VALUE, dist;
    DoubleVector3 vTemp;
    Vector2 vOnLine;
    // Each candidate is scored by the length of its start-to-point vector projected onto the
    // start-to-end line. The strict comparison keeps the first point on ties. The winner is copied
    // into a new point, so the caller never gets a list element back.
    for (DoublePoint3 pt : points) {
      vTemp = Distances.vectorBetween(_start, pt);
      if (null == vTemp) {
        continue;
      }

      // calculate the vector from start point to perpendicular
      vOnLine = Distances.project(vTemp, lineVector, false);

      dist = Distances.length(vOnLine);
      if (dist < bestDist) {
        if (null == _point) {
          _point = new DoublePoint3();
        }
        _point.set(pt.x, pt.y, pt.z);

        bestDist = dist;
      }
    }

    return _point;
  }

  // scaled variant of buildLayerMap
  private static Map<SettingsBase, List<PointState>> buildLayerMapScaled(
    final List<AbstractMapFeature> features,
    final List<SettingsBase> styles,
    final List<AbstractMapFeature> blockers,
    final boolean base,
    final int flags,
    final ProgressWorker feedback,
    final int baseMax,
    final Function<? super PointState, PointState> mapper,
    final Map<CachedShape, CachedShape> scan,
    final double cap,
    final int blockLimit)
  {
    if (CollectionUtil.isNullOrEmpty(styles)) {
      return null;
    }

    final Map<SettingsBase, List<PointState>> layerMap = new HashMap<>();

    // Gives each style a cumulative progress target. For example, baseMax 100 with three styles
    // gives slice 33 and targets 33, 66 and 100. The last style always lands exactly on baseMax,
    // whatever the division remainder.
    final int slice = baseMax / styles.size();
    int limit = 0;
    int index = 0;
    for (SettingsBase style : styles) {
      limit = (index == styles.size() - 1) ? baseMax : (limit + slice);
      final List<PointState> layerRows = collectLayerScaled(
        features,
        style,
        blockers,
        base,
        flags,
        feedback,
        limit,
        mapper,
        scan,
        cap,
        blockLimit
      );
      // Styles that produce no rows get no entry, so the map can be empty but is never null once
      // styles are present.
      if (false == CollectionUtil.isNullOrEmpty(layerRows)) {
        layerMap.put(style, layerRows);
      }
      ++index;
    }

    return layerMap;
  }

  // groups sampled rows by layer
  public static Map<SettingsBase, List<PointState>> buildLayerMap(
    final List<AbstractMapFeature> features,
    final List<SettingsBase> styles,
    final List<AbstractMapFeature> blockers,
    final int flags,
    final boolean base,
    final int sampleSize,
    final ProgressWorker feedback,
    final int baseMax,
    final Function<? super PointState, PointState> mapper,
    final Map<CachedShape, CachedShape> scan
  ) {
    // Returns null rather than an empty map for a null or empty style list. Each style's
    // cumulative target becomes the baseMax of its collectLayer call, which reports it to the
    // worker.
    if (CollectionUtil.isNullOrEmpty(styles)) {
      return null;
    }

    final Map<SettingsBase, List<PointState>> layerMap = new HashMap<>();

    final int slice = baseMax / styles.size();
    int limit = 0;
    int index = 0;
    for (SettingsBase style : styles) {
      limit = (index == styles.size() - 1) ? baseMax : (limit + slice);
      final List<PointState> layerRows = collectLayer(
        features,
        style,
        blockers,
        flags,
        base,
        sampleSize,
        feedback,
        limit,
        mapper,
        scan
      );
      if (false == CollectionUtil.isNullOrEmpty(layerRows)) {
        layerMap.put(style, layerRows);
      }
      ++index;
    }

    return layerMap;
  }

  // samples all layers and flattens them into the target coordinate system
  public static List<PointState> buildLayers(
    final List<AbstractMapFeature> features,
    final List<SettingsBase> styles,
    final List<AbstractMapFeature> blockers,
    final Options2 targetSystem,
    final int flags,
    final boolean base,
    final int sampleSize,
    final ProgressWorker feedback,
    final int baseMax,
    final Function<? super PointState, PointState> mapper,
    final Map<CachedShape, CachedShape> scan)
  {
    // The result is null when there are no styles or every layer came back empty.
    return flattenLayers(buildLayerMap(
      features,
      styles,
      blockers,
      flags,
      base,
      sampleSize,
      feedback,
      baseMax,
      mapper,
      scan
    ), targetSystem);
  }

  // scaled variant of buildLayers
  public static List<PointState> buildLayersScaled(
    final List<AbstractMapFeature> features,
    final List<SettingsBase> styles,
    final List<AbstractMapFeature> blockers,
    final Options2 targetSystem,
    final boolean base,
    final int flags,
    final ProgressWorker feedback,
    final int baseMax,
    final Function<? super PointState, PointState> mapper,
    final Map<CachedShape, CachedShape> scan,
    final double cap,
    final int blockLimit)
  {
    // Returns null when no style produced rows, because flattenLayers turns a null or empty map
    // into null.
    return flattenLayers(
      buildLayerMapScaled(
        features,
        styles,
        blockers,
        base,
        flags,
        feedback,
        baseMax,
        mapper,
        scan,
        cap,
        blockLimit
      ),
      targetSystem
    );
  }

  // merges the rows of all layers, each transformed from its layer's coordinate system into the target one
  public static List<PointState> flattenLayers(
    final Map<SettingsBase, List<PointState>> layerMap,
    final Options2 targetSystem)
  {
    // The entries come from a HashMap, so layer order in the merged list is not fixed. Each layer
    // is reprojected from its own style's coordinate system.
    if (null != layerMap && !layerMap.isEmpty()) {
      final List<PointState> rows = new ArrayList<>();
      for (Map.Entry<SettingsBase, List<PointState>> entry : layerMap.entrySet()) {
        final SettingsBase style = entry.getKey();
        final List<PointState> transformed = transformLayer(entry.getValue(), style.getCoordinateSystem(), targetSystem);
        if (false == CollectionUtil.isNullOrEmpty(transformed)) {
          rows.addAll(transformed);
        }
      }
      return rows;
    }
    return null;
  }

  // copies the rows, transformed into the target system when a transform exists
  private static List<PointState> transformLayer(
    final List<PointState> rows,
    final Options2 sourceSystem,
    final Options2 targetSystem)
  {
    if (null != rows && !rows.isEmpty()) {
      final List<PointState> transformed = new ArrayList<>();
      // When no transform exists, the rows are copied unchanged into the new list. When one
      // exists, each position is transformed and wrapped in a new Segment, so the output rows are
      // Segments rather than the original row objects.
      final Matrix4 transform = AppContext4.transformBetween(sourceSystem, targetSystem);
      if (null != transform) {
        for (PointState row : rows) {
          final DoublePoint3 position = row.getPosition();
          transform.transform(position);
          transformed.add(new Segment(position));
        }
        return transformed;
      }
      transformed.addAll(rows);
      return transformed;
    }
    return null;
  }

  // streams the sampled rows of each layer into the consumer
  public static void emitLayers(
    final Consumer<PointState> sink,
    final List<AbstractMapFeature> features,
    final List<SettingsBase> styles,
    final List<AbstractMapFeature> blockers,
    final boolean base,
    final int flags,
    final ProgressWorker feedback,
    final int baseMax,
    final Map<CachedShape, CachedShape> scan,
    final double cap,
    final int blockLimit,
    final boolean wantDistance)
  {
    // Uses the same cumulative progress split as buildLayerMap, but streams rows straight to the
    // sink instead of collecting them.
    if (CollectionUtil.isNullOrEmpty(styles)) {
      return;
    }

    final int slice = baseMax / styles.size();
    int limit = 0;
    int index = 0;
    for (SettingsBase style : styles) {
      limit = (index == styles.size() - 1) ? baseMax : (limit + slice);
      emitLayer(
        sink,
        features,
        style,
        blockers,
        base,
        flags,
        feedback,
        limit,
        scan,
        cap,
        blockLimit,
        wantDistance
      );
      ++index;
    }
  }

  // unscaled variant of emitLayers
  public static void emitLayersOrdered(
    final Consumer<PointState> sink,
    final List<AbstractMapFeature> features,
    final List<SettingsBase> styles,
    final List<AbstractMapFeature> blockers,
    final int flags,
    final boolean base,
    final int sampleSize,
    final ProgressWorker feedback,
    final int baseMax,
    final Map<CachedShape, CachedShape> scan,
    final boolean wantDistance)
  {
    if (CollectionUtil.isNullOrEmpty(styles)) {
      return;
    }

    // The progress split matches emitLayers; only the per-layer call differs, taking a sample size
    // in place of the cap and block limit.
    final int slice = baseMax / styles.size();
    int limit = 0;
    int index = 0;
    for (SettingsBase style : styles) {
      limit = (index == styles.size() - 1) ? baseMax : (limit + slice);
      emitLayerOrdered(
        sink,
        features,
        style,
        blockers,
        flags,
        base,
        sampleSize,
        feedback,
        limit,
        scan,
        wantDistance
      );
      ++index;
    }
  }

  // emits the rows of a single layer
  private static void emitLayer(
    final Consumer<PointState> sink,
    final List<AbstractMapFeature> features,
    final SettingsBase style,
    final List<AbstractMapFeature> blockers,
    final boolean base,
    final int flags,
    final ProgressWorker feedback,
    final int baseMax,
    final Map<CachedShape, CachedShape> scan,
    final double cap,
    final int blockLimit,
    final boolean wantDistance)
  {
    if (null == style) {
      return;
    }
    if (CollectionUtil.isNullOrEmpty(features)) {
      return;
    }

    // Only Indexer styles can stream rows. Any other style just logs an error, yet progress is
    // still advanced to baseMax.
    if (style instanceof Indexer indexer) {
      indexer.emitPointsScaled(
        sink,
        features,
        blockers,
        base,
        flags,
        feedback,
        baseMax,
        scan,
        cap,
        blockLimit,
        wantDistance
      );
    } else {
      Log.logger.error(messages[4]);
    }

    // Not reached when the style is null or the features are empty, so those early returns leave
    // progress where it was.
    if (null != feedback) {
      feedback.updateProgress(baseMax);
    }
  }

  // emits the rows of a single layer without a distance cap
  private static void emitLayerOrdered(
    final Consumer<PointState> sink,
    final List<AbstractMapFeature> features,
    final SettingsBase style,
    final List<AbstractMapFeature> blockers,
    final int flags,
    final boolean base,
    final int sampleSize,
    final ProgressWorker feedback,
    final int baseMax,
    final Map<CachedShape, CachedShape> scan,
    final boolean wantDistance)
  {
    if (null == style) {
      return;
    }
    if (CollectionUtil.isNullOrEmpty(features)) {
      return;
    }

    // Non-Indexer styles produce nothing here and only log messages[1].
    if (style instanceof Indexer indexer) {
      indexer.emitPoints(
        sink,
        features,
        blockers,
        flags,
        base,
        sampleSize,
        feedback,
        baseMax,
        scan,
        wantDistance
      );
    } else {
      Log.logger.error(messages[1]);
    }

    if (null != feedback) {
      feedback.updateProgress(baseMax);
    }
  }

  // pulls all matching rows for one layer and respects caller-provided row transforms
  private static List<PointState> collectLayer(
    final List<AbstractMapFeature> features,
    final SettingsBase style,
    final List<AbstractMapFeature> blockers,
    final int flags,
    final boolean base,
    final int sampleSize,
    final ProgressWorker feedback,
    final int baseMax,
    final Function<? super PointState, PointState> mapper,
    final Map<CachedShape, CachedShape> scan)
  {
    if (null == style) {
      return null;
    }
    if (CollectionUtil.isNullOrEmpty(features)) {
      return null;
    }

    List<PointState> layerRows = null;
    // Indexer styles collect at most MAX_SAMPLES rows. Any other style fills the list through
    // applyRows. Either way a list is returned, possibly empty, and the callers drop empty layers.
    if (style instanceof Indexer indexer) {
      layerRows = new ArrayList<>();
      indexer.collectPoints(
        features,
        blockers,
        layerRows,
        flags,
        MAX_SAMPLES,
        base,
        sampleSize,
        feedback,
        baseMax,
        mapper,
        scan
      );
    } else {
      layerRows = new ArrayList<>();
      style.applyRows(features, blockers, layerRows, base, sampleSize, mapper, 1);
    }

    if (null != feedback) {
      feedback.updateProgress(baseMax);
    }
    return layerRows;
  }

  // scaled variant of collectLayer
  private static List<PointState> collectLayerScaled(
    final List<AbstractMapFeature> features,
    final SettingsBase style,
    final List<AbstractMapFeature> blockers,
    final boolean base,
    final int flags,
    final ProgressWorker feedback,
    final int baseMax,
    final Function<? super PointState, PointState> mapper,
    final Map<CachedShape, CachedShape> scan,
    final double cap,
    final int blockLimit)
  {
    if (null == style) {
      return null;
    }
    if (CollectionUtil.isNullOrEmpty(features)) {
      return null;
    }

    List<PointState> layerRows = null;
    if (style instanceof Indexer indexer) {
      layerRows = new ArrayList<>();
      // Mirrors collectLayer but hands the cap and block limit to the Indexer's scaled collector.
      indexer.collectPointsScaled(
        features,
        blockers,
        layerRows,
        MAX_SAMPLES,
        base,
        flags,
        feedback,
        baseMax,
        mapper,
        scan,
        cap,
        blockLimit
      );
    } else {
      layerRows = new ArrayList<>();
      style.applyRows(features, blockers, layerRows, base, flags, mapper, 1);
    }

    if (null != feedback) {
      feedback.updateProgress(baseMax);
    }
    return layerRows;
  }

  // samples every shape found in the scene and transforms the rows into the target system
  public static List<PointState> collectFromScene(
    final Item3 scene,
    final Options2 targetSystem,
    final int mode,
    final ProgressWorker feedback,
    final int baseMax,
    final Function<? super PointState, PointState> mapper,
    final Map<CachedShape, CachedShape> scan
  ) {
    // Returns null when the scene, its shape index, or the found shape set is absent or empty. The
    // empty-shape case first pushes progress to baseMax.
    if (null != scene && null != scene.getShapeIndex()) {
      final List<PointState> buffer = new ArrayList<>();
      final Set<Feed> shapes = scene.getShapeIndex().findShapes(scene.getRoot(), mode);
      if (CollectionUtil.isNullOrEmpty(shapes)) {
        if (null != feedback) {
          feedback.updateProgress(baseMax);
        }
        return null;
      }

      final float baseProgress = (null == feedback)? 0 : feedback.getProgress();
      int current = 0;
      // Spreads the remaining progress evenly over the shapes. For example, a worker at 20 with
      // baseMax 80 and four shapes gives an increment of 15, so the updates are 35, 50, 65 and 80.
      final float increment = (baseMax - baseProgress) / shapes.size();
      for (Feed shape : shapes) {
        // Every shape the index returns is cast to CachedShape, so another Feed type here would
        // throw ClassCastException.
        final List<PointState> objs = ((CachedShape) shape).collectFromKey(
          scene,
          1,
          mapper,
          false,
          false,
          null,
          scan
        );
        if (false == CollectionUtil.isNullOrEmpty(objs)) {
          buffer.addAll(objs);
        }

        ++current;
        if (null != feedback) {
          feedback.updateProgress((int)(baseProgress + (current * increment)));
        }
      }

      // Rows arrive in the scene's coordinate system. An empty buffer comes back as null from
      // transformLayer.
      return transformLayer(buffer, scene.getCoordinateSystem(), targetSystem);
    }
    return null;
  }

  /**
   * Samples the layers only inside a sphere of radius size around pt. An IsolationFilter built
   * from that sphere is appended to the caller's features, and the rows are returned in context's
   * coordinate system. No worker is passed and the progress budget is 0, so nothing is reported.
   */
  public static List<PointState> traceFromPointScaled(
    final @NotNull DoublePoint3 pt,
    final Campaign context,
    final double size,
    final List<AbstractMapFeature> hullFeat,
    final List<SettingsBase> layerFx,
    final List<AbstractMapFeature> maskFeat,
    final boolean base,
    final int flags,
    final Function<? super PointState, PointState> mixer,
    final Map<CachedShape, CachedShape> scan,
    final double cap,
    final int blockLimit)
  {
    // create a sphere at this point to designate an isolated area
    final SphereObject drawn = new SphereObject(null, context);
    drawn.setCenter(pt, context, false);
    drawn.setRadius(size, false);
    drawn.rebuild();

    final List<AbstractMapFeature> renderables = new ArrayList<>();
    if (null != hullFeat) {
      renderables.addAll(hullFeat);
    }
    // The filter is added after any caller-supplied features. A null hullFeat leaves it as the
    // only feature.
    renderables.add(new IsolationFilter(drawn, drawn.getCampaign()));

    return buildLayersScaled(
      renderables,
      layerFx,
      maskFeat,
      context,
      base,
      flags,
      null,
      0,
      mixer,
      scan,
      cap,
      blockLimit
    );
  }

  /**
   * Unscaled counterpart of traceFromPointScaled: it builds the same sphere and isolation filter
   * around pt, then samples through buildLayers into context's coordinate system with no worker
   * and a progress budget of 0.
   */
  public static List<PointState> traceFromPoint(
    final @NotNull DoublePoint3 pt,
    final Campaign context,
    final double size,
    final List<AbstractMapFeature> hullFeat,
    final List<SettingsBase> layerFx,
    final List<AbstractMapFeature> maskFeat,
    final boolean base,
    final int flags,
    final Function<? super PointState, PointState> mixer,
    final int mode,
    final Map<CachedShape, CachedShape> scan)
  {
    // create a sphere at this point to designate an isolated area
    final SphereObject drawn = new SphereObject(null, context);
    drawn.setCenter(pt, context, false);
    drawn.setRadius(size, false);
    drawn.rebuild();

    final List<AbstractMapFeature> renderables = new ArrayList<>();
    if (null != hullFeat) {
      renderables.addAll(hullFeat);
    }
    renderables.add(new IsolationFilter(drawn, drawn.getCampaign()));

    return buildLayers(
        renderables,
        layerFx,
        maskFeat,
        context,
        mode,
        base,
        flags,
        null,
        0,
        mixer,
        scan
    );
  }

  // create a tall selection rectangle then sample it to create a shape snapshot
  public static List<PointState> traceShape(
    final Transform rotation,
    final Campaign context,
    final double length,
    final double width,
    final double start,
    final double end,
    final Item3 shape,
    final Map<CachedShape, CachedShape> scan
  ) {
    if (null == shape) {
      return null;
    }

    // create a solid that 'cuts' the top and bottom off the object
    final Analysis box = Analysis.create(
      rotation,
      context,
      -0.5 * length,
      -0.5 * width,
      start,
      0.5 * length,
      0.5 * width,
      end,
      "",
        0.0f,
        false,
        false,
        false,
        false,
        false
    );
    // Sampling has to happen while the isolation is active, and the box is removed only afterwards
    // so later renders of the shape are not clipped.
    shape.isolate(box, context, IsolationMode.ISOLATE);

    // Mode 2 is passed to the shape index search. Segment::new is the row mapper, and no worker or
    // progress budget is given.
    final List<PointState> buffer = collectFromScene(shape, context, 2, null, 0, Segment::new, scan);

    // remove the isolation box again
    shape.removeRenderable((Renderable) box);
    return buffer;
  }

  // samples the tree and exports the resulting points
  public static boolean exportSampled(
    final Path projectRoot,
    final Random random,
    final double maxPointDistance,
    final double coplanarThreshold,
    final Node7 sampledTree,
    final Path outDir)
  {
    // A null tree passes null points on, and exportPoints then returns false.
    return exportPoints(
      projectRoot,
      sampledTree == null ? null : sampledTree.sample(maxPointDistance, coplanarThreshold, random),
      outDir
    );
  }

  // writes the points to a temporary xyz file and converts it into the output directory
  @SneakyThrows
  public static boolean exportPoints(final Path projectRoot, final List<PointState> pts, final Path outDir)
  {
    // Returns false on empty input or when writing the XYZ file fails. Otherwise it returns the
    // conversion result. @SneakyThrows lets checked exceptions from the directory helpers escape
    // unchecked.
    if (CollectionUtil.isNullOrEmpty(pts)) {
      return false;
    }

    // The bounding box of all points is passed to the converter as its fence.
    final BoundingBox2 fence = new BoundingBox2();
    fence.addPoints(pts);

    // create a temporary location for the export
    final OutputFormat xyzFormat = OutputFormat.XYZ;
    Checks.ensureDirectory(projectRoot);
    final Path saveDir = projectRoot.resolve(messages[3]);
    final Path saveFile = saveDir.resolve(messages[0] + xyzFormat.getExtension().getDotted());
    final Settings3 fmt = LineIo.write(pts, saveFile, null, xyzFormat);

    if (null == fmt) {
      return false;
    }

    // The work directory sits inside saveDir, so the single deleteDirectory below removes both the
    // temporary file and the work directory.
    final Path wipDir = saveDir.resolve(messages[3]);
    // import the file into a project directory
    Checks.ensureDirectory(wipDir);
    Checks.ensureDirectory(outDir);
    // Both the work directory and the output directory are emptied before conversion, so any
    // earlier contents of outDir are lost.
    Checks.clearDirectory(wipDir);
    Checks.clearDirectory(outDir);
    final boolean imported = ImportTask.convertFile(
      saveFile,
      xyzFormat,
      wipDir,
      outDir,
      fence,
      null,
      100,
      null
    );

    // A failed cleanup is only logged and does not change the returned result.
    try {
      FileUtils.deleteDirectory(saveDir.toFile());
    } catch (IOException ex) {
      Log.logger.error(messages[5]);
      Log.logger.error(Log.stackTraceOf(ex));
    }

    return imported;
  }


  /**
   * Converts a cloud file into outDir only when its extension maps to an OutputFormat and mode is
   * 0; otherwise it returns false without touching any directory. The working directory under
   * projectRoot is deleted afterwards, and a delete failure is only logged.
   */
  @SneakyThrows
  public static boolean exportCloud(
      final Path projectRoot,
      final Path src,
      final Path outDir,
      final ProgressWorker parent,
      final int baseProgress)
  {
    final int m = getMode();
    final FileExtension ext;
    if (FileDialogs2.CLOUD.formatFor(ext = Checks.extensionOf(src)) instanceof OutputFormat output && 0 == m) {

      // create a temporary working directory
      Checks.ensureDirectory(projectRoot);
      final Path wipDir = projectRoot.resolve(messages[6]);

      // import the file into a project directory
      final Path saveDir = wipDir.resolve(messages[3]);
      Checks.ensureDirectory(saveDir);
      Checks.ensureDirectory(outDir);
      Checks.clearDirectory(saveDir);
      Checks.clearDirectory(outDir);
      final boolean imported = ImportTask.convertFile(
        src,
        output,
        saveDir,
          outDir,
          null,
        parent,
        baseProgress,
        null);

      try {
        FileUtils.deleteDirectory(wipDir.toFile());
      } catch (IOException ex) {
        Log.logger.error(messages[2]);
        Log.logger.error(Log.stackTraceOf(ex));
      }

      return imported;
    }
    return false;
  }

  public static void setMode(final int mode) {
    CloudUtils.mode = mode;
  }

  public static int getMode() {
    return CloudUtils.mode;
  }

  /**
   * Returns 65 while mode is 0 and 0 for any other mode.
   */
  public static int getFallbackCode() {
    return 0 == CloudUtils.getMode()? 65 : 0;
  }
}
