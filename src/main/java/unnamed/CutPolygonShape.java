package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.ClickEvent;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Point2;

import annotations.Exported;
import annotations.NotNull;

import app.resource.PointFormat;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;

public class CutPolygonShape extends RowNode
{
  private List<FloatPoint3> outlineStart = null, outlineBase = null;

  private GeoShape baseContract, refinedContract, sideContract;

  protected List<Integer> baseIndices = null, refinedIndices = null;

  private static final float OFFSET_SCALE = 0.15f;

  public static final int TYPE_ID = 3505;

  private static final double DEFAULT_EPSILON = 0.04;

  private List<FloatPoint3> outlineRefined = null;

  private String customName = null;

  private static final String[] _STRINGS;

  // Decodes the packed string table: two packed parts, each chunk XOR-ed
  // with the part's key and a seven-entry rolling mask.
  static
  {
    String[] decoded = new String[62];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = '\u0012';
    int position = -1;
    int key = 47;
    boolean secondPart = false;
    while (!packed.isEmpty()) // the table is empty: the strings stay unset
    {
      position++;
      char[] chars =
          packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 109;
          break;
        case 1:
          mask = 5;
          break;
        case 2:
          mask = 57;
          break;
        case 3:
          mask = 93;
          break;
        case 4:
          mask = 43;
          break;
        case 5:
          mask = 33;
          break;
        default:
          mask = 84;
          break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength)
      {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondPart)
        break;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0006';
      position = -1;
      key = 77;
      secondPart = true;
    }
    _STRINGS = decoded;
  }

  public CutPolygonShape()
  {
    super();
  }

  public CutPolygonShape(final AppContext3 context, Campaign map)
  {
    super(context, map);
  }

  @Override
  public void initialize(final GroupedLog log)
  {
    super.initialize(log);
    if (settings == null || projector == null)
      return;
    String configName = (String) settings.get(_STRINGS[32]);
    if (getLabel() == null || getLabel().isEmpty())
    {
      applyName(configName, false);
    }
    customName = configName;
    outlineStart =
        ShapeBuilder.makeRectanglePoints(projector, width, height,
            DEFAULT_EPSILON);
    outlineBase = buildOutline(projector, width, height,
        DEFAULT_EPSILON, Settings6.margin, false);

    baseContract = new GeoShape(outlineBase, false);
    baseIndices = baseContract.computeIds(true);
  }

  @Override
  public String getTypeName()
  {
    return getKindName();
  }

  public Node7 buildRenderNode()
  {
    List<FloatPoint3> points =
        outlineRefined != null ? outlineRefined : outlineBase;
    if (CollectionUtil.isEmpty(points) || points.size() < 3)
      return null;
    TextBlockLayer holder = new TextBlockLayer(null);
    ItemList textItem = new ItemList(points);
    holder.items = Arrays.asList(textItem);
    Node7 rendered =
        holder.createRenderLayer(true, null, null, true, false);
    return rendered;
  }

  // Builds the eight-point outline: the rectangle corners plus the cut
  // points offset by the margin along the outline's axes.
  private static List<FloatPoint3> buildOutline(Transform projector,
      double width, double height, double epsilon, double margin,
      boolean extra)
  {
    FloatVector3 dirX = Distances.unitX(), dirY = Distances.unitY();

    List<FloatPoint3> corners =
        ShapeBuilder.makeRectanglePoints(null, width, height, epsilon);
    FloatPoint3 originLocal = ShapeBuilder.firstCorner(corners),
        rightLocal = ShapeBuilder.secondCorner(corners);
    FloatPoint3 diagonalLocal = ShapeBuilder.thirdCorner(corners),
        dropLocal = ShapeBuilder.fourthCorner(corners);

    final double EXTRA_SCALE = 0.30;
    double EXTRA = EXTRA_SCALE * margin;
    if (extra)
    {
      final double FRONT_SCALE = 0.20;
      double FRONT_OFFSET = FRONT_SCALE * height;
      originLocal.y += FRONT_OFFSET;
      rightLocal.y += FRONT_OFFSET;
      diagonalLocal.y += EXTRA;
      dropLocal.y += EXTRA;
      originLocal.x -= EXTRA;
      rightLocal.x += EXTRA;
      diagonalLocal.x += EXTRA;
      dropLocal.x -= EXTRA;
    }

    double cutMargin = margin;
    if (extra)
    {
      cutMargin -= 2 * EXTRA;
    }
    double offset0 = cutMargin;
    double offset1 = cutMargin;

    FloatPoint3 leftCut = Distances.offset(originLocal, dirX, -offset0);
    FloatPoint3 rightCut = Distances.offset(rightLocal, dirX, offset1);
    FloatPoint3 topCut = Distances.offset(dropLocal, dirY, offset1);
    DoublePoint3 startCorner =
        Distances.intersect(leftCut, dirY, topCut, dirX, false);
    if (startCorner == null)
      return null;
    FloatPoint3 startCornerLocal = new FloatPoint3(startCorner);
    FloatPoint3 endCornerLocal =
        new FloatPoint3(Distances.intersect(rightCut, dirY, topCut, dirX, false));

    List<FloatPoint3> outline = new ArrayList<FloatPoint3>();
    outline.add(projector != null ? projector.toWorld(originLocal) : originLocal);
    outline.add(projector != null ? projector.toWorld(leftCut) : leftCut);
    outline.add(projector != null ? projector.toWorld(startCornerLocal) : startCornerLocal);
    outline.add(projector != null ? projector.toWorld(endCornerLocal) : endCornerLocal);
    outline.add(projector != null ? projector.toWorld(rightCut) : rightCut);
    outline.add(projector != null ? projector.toWorld(rightLocal) : rightLocal);
    outline.add(projector != null ? projector.toWorld(diagonalLocal) : diagonalLocal);
    outline.add(projector != null ? projector.toWorld(dropLocal) : dropLocal);

    return outline;
  }

  @Override
  public Settings3 buildProperties()
  {
    final Settings3 settings = new Settings3();
    fillProperties(settings, -1, getKindName(), projector,
        width, height, transform, getCampaign());
    if (transform == null)
      return settings;

    final double h =
        1 != 0 ? (height + DEFAULT_EPSILON)
            : height;
    final DoubleVector3 dirX =
        transform.toWorldVector(width, 0.0, 0.0);
    final DoubleVector3 dirY =
        transform.toWorldVector(0.0, h, 0.0);
    final double widthAlong =
        projector.distanceAlong(dirX.x, dirX.y, dirX.z);
    final double heightAlong =
        projector.distanceAlong(dirY.x, dirY.y, dirY.z);

    settings.put(
        ParsedName.buildName(_STRINGS[21], -1, -1, false, false, false,
            false, false), Double.valueOf(widthAlong));
    settings.put(
        ParsedName.buildName(_STRINGS[10], -1, -1, false, false, false,
            false, false), Double.valueOf(heightAlong));
    return settings;
  }

  @Override
  public void fitToFrame(final Transform frame, final double w,
      final double h)
  {
    if (projector == null || frame == null)
      return;
    Transform newPlane = new Transform(frame);
    if (Distances.dot((ClickEvent) projector.zAxis(),
        (ClickEvent) newPlane.zAxis()) < 0)
    {
      newPlane.flip();
    }
    points =
        ShapeBuilder.makeRectanglePoints(newPlane, w, h,
            DEFAULT_EPSILON);
    rebuildPoints();
    refreshBounds();
    fitted = true;
    refreshDisplay(true);
  }

  @Override
  public List<FloatPoint3> getOutlineStart()
  {
    return outlineBase;
  }

  @Override
  public List<FloatPoint3> getOutlineRefined()
  {
    return outlineRefined;
  }

  @Override
  public boolean isSelectable(final ConstraintHandles model,
      final AppearanceFactory state)
  {
    if (isHidden())
      return false;
    return true;
  }

  @Override
  public boolean handlePick(final ConstraintHandles model,
      final AppearanceFactory state, final Candidate2 pick,
      final int screenX, final int screenY, final DoublePoint3 up,
      final boolean commit, final Candidate pd)
  {
    boolean changed = false;
    ArrayUtil2 mode = new ArrayUtil2(state);
    Transform sketchFrame = mode.isActive() ? mode.frameFor(this) : transform;
    PointPairMapping pp =
        new PointPairMapping(state, new Point2(screenX, screenY),
            new Point2(pick.x, pick.y), getCampaign());

    DoublePoint3 screenPos = pp.getProjectedB();
    DoublePoint3 projPos = pp.getProjectedA();

    if ((model != null ? model.getTarget() : null) == null)
      return changed;

    switch (mode.mode)
    {
    case 2:
      changed =
          applyDrag(model, sketchFrame, screenPos, projPos, false);
      break;
    default:
      boolean preview =
          model.getRange() != null && model.getRange().modifierDown;
      changed = applyDrag(model, sketchFrame, screenPos, projPos, preview);
    }

    if (changed)
    {
      pushUndo(true);
      markDirty();
      rebuildPoints();
    }
    return changed;
  }

  @Override
  public void rebuildPoints()
  {
    super.rebuildPoints();

    transform = null;
    outlineRefined = null;
    refinedContract = null;
    refinedIndices = null;
    sideContract = null;
    if (points == null || !(points.size() > 3))
    {
      return;
    }

    transform = ShapeBuilder.createFrame(points, DEFAULT_EPSILON);
    if (projector == null)
    {
      initialize(null);
    }
    if (Distances.dot((ClickEvent) projector.zAxis(),
        (ClickEvent) transform.zAxis()) < 0)
    {
      transform.flip();
    }

    double lMinX = Double.POSITIVE_INFINITY, lMinY = Double.POSITIVE_INFINITY, lMinZ =
        Double.POSITIVE_INFINITY;
    double lMaxX = Double.NEGATIVE_INFINITY, lMaxY =
        Double.NEGATIVE_INFINITY, lMaxZ = Double.NEGATIVE_INFINITY;

    for (final FloatPoint3 worldPoint : points)
    {
      FloatPoint3 localPoint = transform.toLocal(worldPoint);
      if (localPoint.x < lMinX)
        lMinX = localPoint.x;
      if (localPoint.y < lMinY)
        lMinY = localPoint.y;
      if (localPoint.z < lMinZ)
        lMinZ = localPoint.z;
      if (localPoint.x > lMaxX)
        lMaxX = localPoint.x;
      if (localPoint.y > lMaxY)
        lMaxY = localPoint.y;
      if (localPoint.z > lMaxZ)
        lMaxZ = localPoint.z;
    }

    outlineRefined =
        buildOutline(transform, width, height, DEFAULT_EPSILON,
            Settings6.margin, false);
    refinedContract = new GeoShape(outlineRefined, false);
    refinedIndices = refinedContract.computeIds(true);

    List<FloatPoint3> points =
        buildOutline(transform, width, height, DEFAULT_EPSILON,
            Settings6.margin, true);
    sideContract = new GeoShape(points, false);

    double layerHeight =
        Math.max(lMaxX - lMinX, Math.max(lMaxY - lMinY, lMaxZ - lMinZ));
    scale = OFFSET_SCALE * (float) layerHeight;
    updateBounds();
  }

  @Override
  public void paintShape(final BranchGroup root,
      final AppearanceFactory state, final SceneSlot2 options)
  {
    int dimension = getDimension();
    boolean drawTop = isVisible();
    boolean drawWallStrings = isVisibleLabel();

    ShapeBuilder.addLinkedPolygonNodes(root, getOutlineRefined(),
        getOutlineStart(), projector, state, Settings6.gridVisible, false, false, true,
        isVisibleLabel(), "", true, drawTop, drawWallStrings, dimension,
        getColor(), -1);
    addExtras(root, state);
  }

  @Override
  public void drawOverlay(final AppearanceFactory state,
      final Graphics2D ds)
  {
    final Session session = Session.current();
    java.awt.Color cursorColor =
        AppearanceFactory.resolveColor(HandleState.SELECTED_VERTEX, "",
            getColor(), null, state);
    final ConstraintHandles handles = ConstraintHandles.getInstance();
    List<DoublePoint3> drawPoints = toDoublePoints(points);
    drawOverlayLabels(state, ds);
    if (CollectionUtil.isEmpty(drawPoints) || projector == null)
    {
      drawOverlayHints(state, ds);
      return;
    }
    ArrayUtil2 mode = new ArrayUtil2(state);
    if (mode.isActive())
    {
      for (int index = 0; index < drawPoints.size(); ++index)
      {
        boolean dragSource = index != getDefaultMode();
        final int size = dragSource ? 6 : 12;
        Composite comp = dragSource ? AppearanceStyles.halfComposite : AppearanceStyles.fifthComposite;
        Painter2.drawVertex(drawPoints.get(index), size, state, ds,
            getColor(), cursorColor, true, true, comp);
      }

      switch (mode.mode)
      {
      case 1:
        if (handles.pickEnabled)
        {
          drawOverlayHints(state, ds);
          return;
        }

        for (int pointIndex = 0; pointIndex < drawPoints.size(); ++pointIndex)
        {
          if (pointIndex < drawPoints.size() - 1 || drawPoints.size() == 4)
          {
            Painter2.drawLine(drawPoints.get(pointIndex),
                drawPoints
                    .get((pointIndex + 1) % points.size()),
                0.01, Color.white, state, ds);
          }
        }
        if (getSelectedIndex() != -1)
        {
          FeatureFlags2.drawMarker(pointAt(getSelectedIndex()), null,
              session.getGlobalRoot(),
              colorForState(HandleState.SELECTED), state,
              ds);
        }
        if (projector != null && Settings6.gridVisible)
        {
          for (int pointIndex = 0; pointIndex < points.size(); ++pointIndex)
          {
            FloatPoint3 corner = points.get(pointIndex);
            FloatPoint3 originalCorner =
                outlineStart.get(pointIndex);

            FloatPoint3 projected = projector.toLocal(corner);
            projected = projector.mapPoint(projected.x, projected.y, 0F);

            drawPointVector(new FloatPoint3(projected),
                originalCorner, projector, state, ds, Color.cyan);
          }

          if (outlineStart != null)
          {
            if (fitted && points.size() > 2)
            {
              FloatPoint3 delta0 =
                  Distances.midpoint(points.get(0), points.get(2));
              FloatPoint3 delta1 =
                  Distances.midpoint(outlineStart.get(0),
                      outlineStart.get(2));
              DoublePoint3 projected =
                  projector.toLocal(new DoublePoint3(delta0));
              projected =
                  projector.toWorldPoint(projected.x, projected.y, 0.0);
              drawPointVector(new FloatPoint3(projected), delta1, projector,
                  state, ds, Color.cyan);
            }
          }
        }

        drawOverlayHints(state, ds);
        return;
      case 2:
        if (handles.pickEnabled || projector == null)
        {
          drawOverlayHints(state, ds);
          return;
        }

        if (Settings6.gridVisible)
        {
          BoundingBox2 plainBounds =
              BoundingBox2.of(transform, projector, width, height);

          if (BoundingBox2.isValid(plainBounds))
          {
            double originXLocal = plainBounds.getMin().x;
            double originYLocal = plainBounds.getMin().y;
            double originZLocal = plainBounds.getMin().z;

            double topXLocal = plainBounds.getMax().x;
            double topYLocal = plainBounds.getMax().y;
            double topZLocal = plainBounds.getMax().z;

            DoublePoint3 originWorld =
                projector
                    .toWorldPoint(originXLocal, originYLocal, originZLocal);
            DoublePoint3 verticalTip =
                projector
                    .toWorldPoint(originXLocal, originYLocal, topZLocal);
            drawPointVector(new FloatPoint3(originWorld),
                new FloatPoint3(verticalTip), projector, state, ds,
                Color.cyan);

            DoublePoint3 originWorld2 =
                projector
                    .toWorldPoint(originXLocal, topYLocal, originZLocal);
            DoublePoint3 verticalTip2 =
                projector
                    .toWorldPoint(originXLocal, topYLocal, topZLocal);
            drawPointVector(new FloatPoint3(originWorld2),
                new FloatPoint3(verticalTip2), projector, state, ds,
                Color.cyan);

            DoublePoint3 originWorld3 =
                projector
                    .toWorldPoint(topXLocal, topYLocal, originZLocal);
            DoublePoint3 verticalTip3 =
                projector
                    .toWorldPoint(topXLocal, topYLocal, topZLocal);
            drawPointVector(new FloatPoint3(originWorld3),
                new FloatPoint3(verticalTip3), projector, state, ds,
                Color.cyan);

            DoublePoint3 originWorld4 =
                projector
                    .toWorldPoint(topXLocal, originYLocal, originZLocal);
            DoublePoint3 verticalTip4 =
                projector
                    .toWorldPoint(topXLocal, originYLocal, topZLocal);
            drawPointVector(new FloatPoint3(originWorld4),
                new FloatPoint3(verticalTip4), projector, state, ds,
                Color.cyan);
          }

        }

        drawOverlayHints(state, ds);
        return;
      default:
        drawOverlayHints(state, ds);
        return;
      }
    }

    if (isMoveMode() && getSelectionCount() > 1)
    {
      for (int index = 0; index < drawPoints.size(); ++index)
      {
        boolean dragSource = index != getDefaultMode();
        final int radiusPixels = dragSource ? 6 : 12;
        Composite composite =
            dragSource ? AppearanceStyles.halfComposite : AppearanceStyles.fifthComposite;
        Painter2.drawVertex(drawPoints.get(index), radiusPixels, state, ds,
            getColor(), cursorColor, true, true, composite);
        if (!handles.pickEnabled)
        {
          if (index < drawPoints.size() - 1 || drawPoints.size() == 4)
          {
            Painter2.drawLine(drawPoints.get(index),
                drawPoints.get((index + 1) % points.size()),
                0.01, Color.white, state, ds);
          }
        }
      }

      if (!handles.pickEnabled && getSelectedIndex() != -1)
      {
        FeatureFlags2.drawMarker(pointAt(getSelectedIndex()), null,
            session.getGlobalRoot(), colorForState(HandleState.SELECTED),
            state, ds);
      }
    }

    drawOverlayHints(state, ds);
  }

  @Override
  public List<String> getFieldNames()
  {
    final List<String> names = super.getFieldNames();
    return names;
  }

  @Override
  public void loadFromLines(List<String> names, Context3 map)
  {
    super.loadFromLines(names, map);
    initialize(null);
    rebuildPoints();
    refreshLayout();
  }

  @Override
  public int getTypeId()
  {
    return TYPE_ID;
  }

  @Override
  public double distanceTo(double x, double y, double z)
  {
    GeoShape lengthbreadthDepthContract = refinedContract != null ? refinedContract : baseContract;
    return lengthbreadthDepthContract != null ? lengthbreadthDepthContract
        .distanceTo(x, y, z) : Double.POSITIVE_INFINITY;
  }

  @Override
  public BoundingBox2 getBounds()
  {
    if (fitted && !CollectionUtil.isEmpty(outlineRefined))
      return ListLookup.boundsOf(outlineRefined);

    return ListLookup.boundsOf(outlineBase);
  }

  @Override
  public List<DoublePoint3> getPointsFor(DoublePoint3 up)
  {
    List<FloatPoint3> points =
        !CollectionUtil.isEmpty(outlineRefined) ? outlineRefined
            : outlineBase;
    if (CollectionUtil.isEmpty(points))
      return null;

    List<DoublePoint3> dsts = new ArrayList<DoublePoint3>();
    for (final FloatPoint3 src : points)
    {
      dsts.add(new DoublePoint3(src));
    }
    return dsts;
  }

  @Override
  public boolean isIncluded(BoundingBox2 bounds)
  {
    Containment status = classify(bounds);
    boolean changed = status == Containment.INCLUDED || status == Containment.PARTIALLY;

    return changed;
  }

  @Override
  public Containment classify(BoundingBox2 bounds)
  {
    GeoShape shape;
    List<Integer> solidPoints;
    if (refinedContract != null)
    {
      shape = refinedContract;
      solidPoints = refinedIndices;
    }
    else
    {
      shape = baseContract;
      solidPoints = baseIndices;
    }
    if (shape == null || !shape.isValid())
      return Containment.EXCLUDED;
    Containment status = bounds.containment(shape, solidPoints, null);
    if (status == Containment.INCLUDED || status == Containment.PARTIALLY)
      return Containment.PARTIALLY;
    else
      return Containment.EXCLUDED;
  }

  @Override
  public String getLabel()
  {
    return CollectionUtil.isEmpty(names) ? (customName != null ? customName
        : "") : names.get(0);
  }

  @Override
  public int getAlignmentMode()
  {
    int holeCount =
        rankOf(ParsedName.parse(_STRINGS[36]));
    if (holeCount != 1)
      return holeCount;
    holeCount = rankOf(ParsedName.parse(_STRINGS[35]));
    if (holeCount != 1)
      return holeCount;
    holeCount = rankOf(ParsedName.parse(_STRINGS[59]));
    if (holeCount != 1)
      return holeCount;
    holeCount =
        rankOf(ParsedName.parse(_STRINGS[49]));
    if (holeCount != 1)
      return holeCount;
    holeCount =
        rankOf(ParsedName.parse(_STRINGS[47]));
    if (holeCount != 1)
      return holeCount;
    holeCount =
        rankOf(ParsedName.parse(_STRINGS[37]));
    if (holeCount != 1)
      return holeCount;
    return 1;
  }

  @Override
  @Exported
  public String getKindName()
  {
    return _STRINGS[44];
  }

  @Override
  @Exported
  public String getDescription()
  {
    return Message2.format(_STRINGS[22], new Object[0]);
  }

  @Override
  public Settings3 createSettings(String packageName, Settings3 elementsByKey)
  {
    Settings3 result = super.createSettings(packageName, elementsByKey);
    final ContourTile imageLevel =
        (ContourTile) result
            .get(_STRINGS[9]);
    imageLevel.setMarginX(Settings6.scaleFactor13);
    imageLevel.setMarginY(Settings6.scaleFactor14);
    imageLevel.setWidthFactor(Settings6.scaleFactor15);
    imageLevel.setHeightFactor(Settings6.scaleFactor16);
    imageLevel.minSize = 0.0;
    imageLevel.edgeFlag = true;
    imageLevel.closedFlag = true;
    imageLevel.mode = 3;
    imageLevel.styleMode = PointFormat.STANDARD;

    imageLevel.smoothFlag = hasSmoothing() ? Settings6.smoothingEnabled : false;
    imageLevel.blurRadius = Settings.DEFAULT_BLUR_RADIUS;
    imageLevel.gainValue = Settings.DEFAULT_GAIN;
    imageLevel.cropSize = Settings.DEFAULT_CROP_SIZE;
    return result;
  }

  @Override
  public boolean resetToFrame()
  {
    if (outlineStart.size() != 4)
      return false;
    Transform sketchFrame = getSketchFrame();
    if (sketchFrame == null)
      return false;
    Transform newPlane = new Transform(sketchFrame);
    if (Distances.dot((ClickEvent) projector.zAxis(),
        (ClickEvent) newPlane.zAxis()) < 0)
    {
      newPlane.flip();
    }
    points =
        ShapeBuilder.makeRectanglePoints(newPlane, getSizeX(),
            getSizeY(), DEFAULT_EPSILON);
    fitted = true;
    rebuildPoints();
    refreshBounds();
    refreshDisplay(true);
    return true;
  }

  @Override
  public int findVertex(int screenX, int screenY,
      final AppearanceFactory state, DoublePoint3 up, double threshold)
  {
    if (CollectionUtil.isEmpty(points))
      return -1;
    return Matcher2.nearestVertex(screenX, screenY, toDoublePoints(points), null,
        true, state, threshold);
  }

  @Override
  public int findEdge(int screenX, int screenY,
      final AppearanceFactory state, DoublePoint3 up, double threshold)
  {
    if (CollectionUtil.isEmpty(points))
      return -1;
    return Matcher2.nearestEdge(screenX, screenY, toDoublePoints(points), null,
        state, threshold);
  }

  @Override
  public Settings3 buildVertexProperties()
  {
    final Settings3 serialized = super.buildVertexProperties();
    if (points == null)
      return serialized;
    List<FloatPoint3> localPoints = new ArrayList<FloatPoint3>();
    for (int index = 0; index < points.size(); ++index)
    {
      final FloatPoint3 copy =
          new FloatPoint3(getPointAt(index));
      localPoints.add(copy);
    }

    serialized.put(_STRINGS[8], localPoints);
    return serialized;
  }

  @Override
  public void applyTransform(final ChartState update,
      final Matrix4 matrix)
  {
    List<FloatPoint3> updatePoints =
        ShapeBuilder.transformPoints((List<FloatPoint3>) update.getAttribute(_STRINGS[39]),
            matrix);
    if (updatePoints == null)
      return;
    points = updatePoints;
    markDirty();
    rebuildPoints();
    pushUndo(true);
  }

  @Override
  public void writeState(@NotNull final Exporter2 extension)
  {
    super.writeState(extension);
  }

  @Override
  public boolean read(DataInputStream stream, String id, String attrib)
  {
    return super.read(stream, id, attrib);
  }

  @Override
  public Map<PropertyKey, String> getPropertyLabels()
  {
    Map<PropertyKey, String> impliedProperties =
        super.getPropertyLabels();
    impliedProperties.put(GeometryProperty.CENTER_X,
        _STRINGS[15]);
    impliedProperties.put(GeometryProperty.CENTER_Y,
        _STRINGS[30]);
    impliedProperties.put(GeometryProperty.CENTER_Z,
        _STRINGS[16]);

    impliedProperties.put(PropertyKind.DIR_X_X,
        _STRINGS[57]);
    impliedProperties.put(PropertyKind.DIR_X_Y,
        _STRINGS[18]);
    impliedProperties.put(PropertyKind.DIR_X_Z,
        _STRINGS[33]);

    impliedProperties.put(PropertyKind.DIR_Y_X,
        _STRINGS[43]);
    impliedProperties.put(PropertyKind.DIR_Y_Y,
        _STRINGS[7]);
    impliedProperties.put(PropertyKind.DIR_Y_Z,
        _STRINGS[52]);

    impliedProperties.put(PropertyKind.DIR_Z_X,
        _STRINGS[60]);
    impliedProperties.put(PropertyKind.DIR_Z_Y,
        _STRINGS[58]);
    impliedProperties.put(PropertyKind.DIR_Z_Z,
        _STRINGS[17]);

    impliedProperties.put(PropertyKind.WIDTH,
        _STRINGS[61]);
    impliedProperties.put(PropertyKind.DEPTH,
        _STRINGS[2]);
    impliedProperties.put(PropertyKind.HEIGHT,
        _STRINGS[34]);
    return impliedProperties;
  }

  @Override
  public Map<PropertyKey, String> getPropertyValues()
  {
    Map<PropertyKey, String> updatedValues =
        super.getPropertyValues();
    Transform projector = getLayerFrame(1);
    if (projector != null)
    {
      FloatPoint3 origin = projector.getCenter();
      Campaign map = getCampaign();
      ItemNode state = Session.current().getGlobalRoot();
      DoublePoint3 originTriplet =
          Options2.toWorldPoint(origin.toDoublePoint(), map, state);
      FloatVector3 xAxis = projector.xAxis();
      FloatVector3 yAxis = projector.yAxis();
      FloatVector3 zAxis = projector.zAxis();

      DoubleVector3 xAxisTriplet =
          Options2.toWorldVector(xAxis.toDoubleVector(), map, state);
      DoubleVector3 yAxisTriplet =
          Options2.toWorldVector(yAxis.toDoubleVector(), map, state);
      DoubleVector3 zAxisTriplet =
          Options2.toWorldVector(zAxis.toDoubleVector(), map, state);

      ReportExporter.putFormattedValue(
          GeometryProperty.CENTER_X, originTriplet.x, updatedValues);
      ReportExporter.putFormattedValue(
          GeometryProperty.CENTER_Y, originTriplet.y, updatedValues);
      ReportExporter.putFormattedValue(
          GeometryProperty.CENTER_Z, originTriplet.z, updatedValues);

      ReportExporter.putFormattedValue(PropertyKind.DIR_X_X, xAxisTriplet.x,
          updatedValues);
      ReportExporter.putFormattedValue(PropertyKind.DIR_X_Y, xAxisTriplet.y,
          updatedValues);
      ReportExporter.putFormattedValue(PropertyKind.DIR_X_Z, xAxisTriplet.z,
          updatedValues);

      ReportExporter.putFormattedValue(PropertyKind.DIR_Y_X, yAxisTriplet.x,
          updatedValues);
      ReportExporter.putFormattedValue(PropertyKind.DIR_Y_Y, yAxisTriplet.y,
          updatedValues);
      ReportExporter.putFormattedValue(PropertyKind.DIR_Y_Z, yAxisTriplet.z,
          updatedValues);

      ReportExporter.putFormattedValue(PropertyKind.DIR_Z_X, zAxisTriplet.x,
          updatedValues);
      ReportExporter.putFormattedValue(PropertyKind.DIR_Z_Y, zAxisTriplet.y,
          updatedValues);
      ReportExporter.putFormattedValue(PropertyKind.DIR_Z_Z, zAxisTriplet.z,
          updatedValues);

      ReportExporter.putFormattedValue(PropertyKind.WIDTH,
          width, updatedValues);
      ReportExporter.putFormattedValue(PropertyKind.HEIGHT,
          height, updatedValues);
      ReportExporter.putFormattedValue(PropertyKind.DEPTH,
          depth, updatedValues);
    }
    return updatedValues;
  }

  @Override
  public Stream<PropertyKey>
      getPropertyKeys()
  {
    return Stream.concat(super.getPropertyKeys(),
        Stream.of(PropertyKind.values()));
  }

  @Override
  public Object getProperty(PropertyKey key)
  {
    final PropertyKind dimensionKey =
        key.as(PropertyKind.class);
    if (dimensionKey == null)
    {
      return super.getProperty(key);
    }
    switch (dimensionKey)
    {
    default:
      Log.logger.error(_STRINGS[12]
          + getClass().getSimpleName() + _STRINGS[1]
          + String.valueOf(key) + "");
      return null;
    }
  }

  @Override
  public boolean setProperty(PropertyKey key, Object value, boolean propagate)
  {
    final PropertyKind dimensionKey =
        key.as(PropertyKind.class);
    if (dimensionKey == null)
    {
      return super.setProperty(key, value, propagate);
    }
    switch (dimensionKey)
    {
    default:
      Log.logger.error(_STRINGS[53]
          + getClass().getSimpleName() + _STRINGS[26]
          + String.valueOf(key) + "");
      return false;
    }
  }

  @Override
  public List<Pair<String, String>> getPropertyPairs(String language)
  {
    List<Pair<String, String>> strings = new ArrayList<Pair<String, String>>();

    strings.add(new Pair<String, String>(_STRINGS[13],
        getCaption()));

    List<String> dimensionKeys = new ArrayList<String>();
    dimensionKeys.add(_STRINGS[29]);
    dimensionKeys.add(_STRINGS[0]);
    for (final String key : dimensionKeys)
    {
      String value = getValueOf(key);
      strings.add(new Pair<String, String>(key, value != null ? value
          : ""));
    }

    strings.add(new Pair<String, String>(_STRINGS[6],
        getCommentText()));
    strings.add(new Pair<String, String>(_STRINGS[55],
        getStyleName()));

    String dimensions =
        (int) (1000 * width) + "" + (int) (1000 * height);
    strings.add(new Pair<String, String>(_STRINGS[54], dimensions));

    strings.add(new Pair<String, String>(_STRINGS[5],
        formatValue(_STRINGS[48])));
    strings.add(new Pair<String, String>(_STRINGS[28],
        formatValue(_STRINGS[41])));
    strings.add(new Pair<String, String>(_STRINGS[25],
        formatValue(_STRINGS[27])));
    strings.add(new Pair<String, String>(_STRINGS[46],
        formatValue(_STRINGS[19])));
    strings.add(new Pair<String, String>(_STRINGS[42],
        formatValue(_STRINGS[14])));
    strings.add(new Pair<String, String>(_STRINGS[3],
        formatValue(_STRINGS[50])));
    strings.add(new Pair<String, String>(_STRINGS[38],
        formatValue(_STRINGS[45])));

    if (Settings6.isEnabled(_STRINGS[31], this))
      strings.add(new Pair<String, String>(_STRINGS[20],
          formatValue(_STRINGS[23])));

    if (Settings6.isEnabled(_STRINGS[4], this))
      strings.add(new Pair<String, String>(_STRINGS[51],
          formatValue(_STRINGS[24])));

    if (Settings6.isEnabled(_STRINGS[56], this))
      strings.add(new Pair<String, String>(_STRINGS[40],
          formatValue(_STRINGS[11])));

    return strings;
  }

  @Override
  public boolean fitToImage()
  {
    if (!isImageBased())
      return false;
    if (transform == null)
      return false;
    if (sideContract == null)
      return false;
    SessionData session = getSessionData();
    if (session == null)
      return false;
    Transform sketchFrame = getSketchFrame();

    final BufferedImage image = getLayer(0).getImage();
    if (image == null)
      return false;
    final int samples = image.getWidth();
    double unitsPerPixel = session.minValue / samples;
    Transform sideFrame = sideContract.getHeader();
    Predicate<DoublePoint3> rejectPoint = imagePoint -> {
      if (Math.abs(sideFrame.distanceTo(imagePoint)) > Settings6.tolerance)
        return false;
      return sideContract.contains(imagePoint.x, imagePoint.y,
          imagePoint.z);
    };

    if (!ShapeBuilder.fitImageContourByPredicate(image, unitsPerPixel,
        sketchFrame, transform, points, width, height,
        DEFAULT_EPSILON, rejectPoint))
      return false;
    rebuildPoints();
    refreshBounds();
    fitted = true;
    refreshDisplay(true);
    markDirty();
    return true;
  }

}
