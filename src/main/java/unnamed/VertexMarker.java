/*
 * Represents a marker that sits at one position. In 3D it is a textured square facing the view
 * position, and in 2D it is a point handle. Dragging or picking moves the position through
 * Options2.project and then rebuilds the marker geometry. The position can also be read from
 * key/value text lines or a binary stream, and written to an exporter. Each change to the position
 * goes through setPosition, usually followed by rebuild, resetBounds or setDirty so that the
 * geometry, bounds and saved state stay in step.
 */
package unnamed;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix4;

import annotations.NotNull;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple3f;

/**
 * Marker at a single position, drawn as a textured quad turned towards the
 * view position.
 */
public class VertexMarker extends MarkerBase {

  /**
   * Lightweight constructor with no context. It sets the flags directly instead of through
   * initDefaults, so timing, snapping and the refresh are left untouched.
   */
  public VertexMarker() {
    super();
    setPickable(false);
    setEditable(true);
    label = stringTable[6];
    setSpace(CoordinateSpace.LOCAL);
  }

  /**
   * initDefaults runs after the base constructor so that its refresh sees the context passed in
   * here.
   */
  public VertexMarker(AppContext3 appContext, Campaign campaign) {
    super(appContext, campaign);
    label = stringTable[6];
    initDefaults();
  }

  /**
   * Defaults are applied again after each re-attach, because the base attach may replace state
   * such as the space or the flags.
   */
  @Override
  public void attachTo(AppContext3 appContext, Campaign campaign) {
    super.attachTo(appContext, campaign);
    initDefaults();
  }

  private void initDefaults() {
    setPickable(false);
    setEditable(true);
    setSpace(CoordinateSpace.LOCAL);
    setTiming(0, false);
    setSnappable(true);
    // Refreshes only after every flag above is set, so the refresh sees the final configuration.
    refresh(false, false);
  }

  @Override
  public void reset() {

  }

  @Override
  public void attachTo(Object obj, Context3 context) {
    // Configures before the base attach, so the base class attaches an already configured marker.
    configure(true, false, false);
    super.attachTo(obj, context);
  }

  @Override
  public boolean setLabel(String label, boolean repaint, boolean notify) {
    // A null or empty label is replaced by the default label text, so the base class never
    // receives an empty label.
    String newLabel = (label != null && (!label.equals(""))) ? label : stringTable[2];
    return super.setLabel(newLabel, repaint, notify);
  }

  @Override
  public double getRadius() {
    // The setting must hold a Double. Unboxing fails if it is missing, and the cast fails if it
    // holds another type.
    return (Double) getAppContext().getSettings().get(stringTable[12]);
  }

  @Override
  public boolean applyAppearance(SceneSlot2 slot) {
    // Every path returns true. A missing slot, payload or shape only means there is nothing to
    // restyle.
    if (slot == null)
      return true;

    Settings3 set = (Settings3) slot.getPayload();
    if (set == null)
      return true;
    Shape3D s = (Shape3D) set.get(stringTable[15]);
    if (s == null)
      return true;

    AppearanceFactory factory = slot.cam;

    String typeId = stringTable[10];
    Appearance ap = AppearanceFactory.build(HandleState.UNSELECTED, false, typeId, null, factory);
    s.setAppearance(ap);
    return true;

  }

  @Override
  public SceneSlot2 createMarker(AppearanceFactory factory, Object bounds) {
    // The base slot supplies the branch group, and the quad built below is attached to it.
    SceneSlot2 slot = super.createMarker(factory, bounds);
    BranchGroup mk = slot.branch;
    Appearance ap = AppearanceFactory.build(HandleState.UNSELECTED, false, stringTable[3], null, factory);
    double r2 = (Double) getAppContext().getSettings().get(stringTable[18]);
    DoublePoint3 center = factory.getCameraPosition(getSpace());
    // Inner and outer extents share the same setting, so the quad is a square with side 2 * r2.
    // For example, r2 = 0.5 gives a 1 x 1 square centred on the position.
    double iradius = r2;
    double oradius = r2;
    Object indexedGeometry = (Object) null;
    RuntimeConfig config = factory.getConfig();
    // Without a runtime config the slot is returned with no shape and no payload.
    if (null == config)
      return slot;
    Candidate hit = config.getCandidate();
    DoubleVector3 normal = Distances.zeroVector();
    // With no pick candidate the normal stays the zero vector, so the cross product below is zero
    // as well.
    if (null != hit) {
      normal = hit.getDirection();
    }
    FloatPoint3 pos = getPosition();
    // direction from the view position to the marker
    DoubleVector3 orthogonal = new DoubleVector3(pos.x - center.x, pos.y - center.y, pos.z - center.z);
    orthogonal.normalize();
    DoubleVector3 third = Distances.cross(orthogonal, normal);
    Transform transform = new Transform();
    transform.setOrigin((Tuple3f) pos);
    // The basis uses the cross product as the quad's horizontal axis and the candidate direction
    // as its vertical axis, so the square lies across the line of sight.
    transform.setBasis(third, normal, false, false);
    QuadArray qa = new QuadArray(4, GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2);

    // The corners go around the square in order: (-r,-r), (r,-r), (r,r), (-r,r). The quad needs
    // this consistent winding to form one face.
    DoublePoint3 tl = transform.apply(-iradius, -oradius, 0);

    DoublePoint3 tr = transform.apply(iradius, -oradius, 0);

    DoublePoint3 br = transform.apply(iradius, oradius, 0);

    DoublePoint3 bl = transform.apply(-iradius, oradius, 0);

    qa.setCoordinate(0, tl);
    qa.setCoordinate(1, tr);
    qa.setCoordinate(2, br);
    qa.setCoordinate(3, bl);

    // Texture coordinates follow the same corner order from (0,0) to (0,1), so the whole texture
    // covers the square once.
    qa.setTextureCoordinate(0, 0, new TexCoord2f(0f, 0f));
    qa.setTextureCoordinate(0, 1, new TexCoord2f(1f, 0f));
    qa.setTextureCoordinate(0, 2, new TexCoord2f(1f, 1f));
    qa.setTextureCoordinate(0, 3, new TexCoord2f(0f, 1f));
    Shape3D arrow = new Shape3D(qa, ap);
    arrow.setCapability(15);
    mk.addChild(arrow);
    Settings3 set = new Settings3();
    // The shape is stored in the slot payload so later appearance updates can find it by key.
    set.put(stringTable[0], arrow);
    slot.setPayload(set);
    return slot;
  }

  @Override
  public void pickAt(ConstraintHandles handles, AppearanceFactory factory, DoublePoint3 tip, int axis, Candidate pt, boolean jitter) {
    // Projects the picked tip into the marker's space before storing it, then rebuilds the 3D
    // geometry at the new spot.
    setPosition(Options2.project(tip, getSpace()), false);
    rebuild();
  }

  @Override
  public void loadFromLines(List<String> string, Context3 context) {
    String text = Defaults.getText();
    String val = "", key = "";
    boolean sample = false;
    Iterator iterator = string.iterator();
    // When text is null, checkNext starts false, so the first line is read without checking
    // hasNext. After that, each pass checks first.
    boolean checkNext = text != null;
    while (true) {
      if (checkNext && !iterator.hasNext())
        break;
      checkNext = true;
      String line = (String) iterator.next();
      String[] parts = line.split(stringTable[13]);
      key = parts[0];
      // The value is taken only when a line splits into exactly two parts and text is non-null.
      // Otherwise it is empty.
      val = parts.length == 2 ? ((null == text) ? "" : parts[1]) : "";

      // This key only records whether its value is blank. When text is non-null the line is then
      // skipped. When text is null, control falls through and sets the position from that line as
      // well.
      if (key.equals(stringTable[16])) {
        sample = "".equals(val.trim());
        if (text != null)
          continue;
      } else if (!key.equals(stringTable[4])) {
        // Lines with any other key are ignored.
        continue;
      }
      // A sample entry is parsed without the context's provider. Each matching line overwrites the
      // position, so the last one wins.
      setPosition(EntryReader.parse(val, sample ? null : context.getProvider(sourceKey)), false);
    }
    this.resetBounds();
    setDirty(true);
  }

  @Override
  public void clearSelection() {
  }

  @Override
  public List<String> describe() {
    List<String> items2 = new ArrayList<>();
    // The header entry comes first. The position entry is added only when a position exists, so
    // the list may have a single item.
    items2.add(stringTable[14]);
    FloatPoint3 pos = getPosition();
    if (pos != null) {
      String posString = EntryReader.describe(pos);
      items2.add(stringTable[1] + posString);
    }
    return items2;
  }

  @Override
  public boolean canSelect(ConstraintHandles handles, AppearanceFactory factory) {
    // Null handles count as not in move mode, so selection is allowed.
    if (handles != null && handles.isMoveMode()) {
      // can't select the marker while in move mode.
      return false;
    }
    return true;
  }

  @Override
  public boolean handleDrag(boolean isScrolling, AppearanceFactory factory, Candidate2 candidate, int lastX, int lastY, DoublePoint3 tip, boolean modified, boolean override) {
    // The result is computed before any change and does not depend on whether the drag modified
    // the marker.
    boolean canDrag = canSelect(ConstraintHandles.getInstance(), factory);
    if (modified) {
      // The timestamp, position, geometry, bounds and dirty flag are all updated before the change
      // event fires, so listeners see a consistent state.
      setUpdated(new Date());
      setPosition(Options2.project(tip, getSpace()), false);
      rebuild();
      this.resetBounds();
      setDirty(true);
      fireChange(ChangeKind.STRUCTURE_MODIFIED, true);
    }
    return canDrag;
  }

  @Override
  public void setHighlight(boolean highlight) {

  }

  @Override
  public ArrayList<DoublePoint3> getSnapTargets(DoublePoint3 tip) {
    return null;
  }

  @Override
  public void visit(Flags2 flags, Matrix4 filter) {

  }

  public static final int TYPE_ID = 3204;

  @Override
  public String getTypeName() {
    return stringTable[5];
  }

  @Override
  public String getDisplayName() {
    return this.getTypeName();
  }

  @Override
  public void paintMarker(AppearanceFactory factory, Graphics2D gr) {
    // color for the selected handle
    Color selected = AppearanceFactory.colorFor(HandleState.SELECTED_VERTEX, "", getColor(), null, factory);

    DoublePoint3 pos = Options2.unproject(getPosition(), getSpace());
    double npp = factory.getScale(pos, null);
    double r2 = (Double) getAppContext().getSettings().get(stringTable[12]);
    // A highlighted marker uses a fixed 12-pixel handle. Otherwise the size is scale times radius,
    // truncated. For example, 0.4 * 2.0 = 0.8 truncates to 0, which the next line raises to 1.
    int handleSize = isHighlighted() ? 12 : (int) (npp * r2);
    if (handleSize == 0)
      handleSize = 1;
    Composite composite = isHighlighted() ? AppearanceStyles.fifthComposite : AppearanceStyles.halfComposite;
    boolean highlighted = isHighlighted();
    // Draws in the unprojected position, which must be in the same space as the scale computed
    // above.
    FeatureFlags2.drawPoint(pos.x, pos.y, pos.z, handleSize, factory, gr, getColor(), selected, true, highlighted, composite);
    // The base marker is painted after the point, so anything it draws appears on top.
    super.paintMarker(factory, gr);
  }

  @Override
  public int getTypeId() {
    return TYPE_ID;
  }

  @Override
  public boolean containsPoint(Annotation annotation) {
    // Hit-testing uses the unprojected position, the same one used for painting.
    DoublePoint3 pos = Options2.unproject(getPosition(), getSpace());
    return annotation.matchesPoint(pos);
  }

  @Override
  public Map<PropertyKey, String> getAxisLabels() {
    // Extends the base labels and overwrites only the three centre entries.
    Map<PropertyKey, String> labels = super.getAxisLabels();
    labels.put(GeometryProperty.CENTER_X, Message2.format(stringTable[17]));
    labels.put(GeometryProperty.CENTER_Y, Message2.format(stringTable[9]));
    labels.put(GeometryProperty.CENTER_Z, Message2.format(stringTable[8]));
    return labels;
  }

  @Override
  public Map<PropertyKey, String> getExtraLabels() {
    Map<PropertyKey, String> labels = super.getExtraLabels();
    addExtraLabels(labels);
    return labels;
  }

  @Override
  public TransformMode[] getHandleTypes() {
    return Manipulator.NO_TYPES;
  }

  @Override
  public int getMaxPoints() {
    return 4;
  }

  @Override
  public int getMinPoints() {
    return 2;
  }

  @Override
  public int getMaxEdges() {
    return 4;
  }

  @Override
  public int getMinEdges() {
    return 2;
  }

  @Override
  public void resetBounds() {
    // Bounds are rebuilt only while they are marked dirty. Otherwise the call does nothing.
    if (!boundsDirty)
      return;
    setAnchor(getCenter());
    boundsMin = new BoundingBox2();
    boundsMax = new BoundingBox2();
    // The minimum box contains only the origin, and the maximum box contains only the current
    // position.
    boundsMin.include(0.0, 0.0, 0.0);
    boundsMax.include(getPosition());
  }

  @Override
  public void loadFrom(@NotNull Exporter2 exporter) {
    try {
      // Writes the current position to the exporter's output. Failures are logged and not passed
      // on to the caller.
      EntryReader.write(getPosition(), null, exporter.getOutput());
    } catch (Exception ex) {
      Log.logger.error(Message2.format(stringTable[11]));
    }
  }

  @Override
  public boolean readFrom(DataInputStream file, String newSource, String recent) {
    // Stays false unless the point is read and applied without an exception.
    boolean readStatus = false;
    try {
      FloatPoint3 point = new FloatPoint3();
      EntryReader.read(file, newSource, null, point);
      // The marker is marked dirty only after the new position is set.
      setPosition((Coordinate) point, false);
      setDirty(true);
      readStatus = true;
    } catch (Exception ex) {
      Log.logger.error(Message2.format(stringTable[7]));
    }
    return readStatus;
  }

  @Override
  public boolean isMultiSelectable() {
    return false;
  }

  private static final int DEFAULT_ORDER = 3;

  static private final String[] stringTable;

  private static final String defaultName;

  // decodes the packed string table: two blocks of length-prefixed, XOR-masked chunks
  static {
    String[] t = new String[19];
    int count = 0;
    String s = "";
    int length = s.length();
    char chunkLength = 12;
    int pos = -1;
    int key = 33;
    boolean lastBlock = false;
    while (!s.isEmpty()) { // the table is empty: the strings stay unset
      pos++;
      char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0:
          mask = 7;
          break;
        case 1:
          mask = 127;
          break;
        case 2:
          mask = 99;
          break;
        case 3:
          mask = 76;
          break;
        case 4:
          mask = 6;
          break;
        case 5:
          mask = 14;
          break;
        default:
          mask = 33;
          break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      t[count++] = new String(chars).intern();
      // Chunk lengths after the first are read from the character that follows each chunk.
      if ((pos += chunkLength) < length) {
        chunkLength = s.charAt(pos);
        continue;
      }
      if (lastBlock)
        break;
      s = "";
      length = s.length();
      chunkLength = 13;
      pos = -1;
      key = 76;
      lastBlock = true;
    }

    stringTable = t;

    // The default name is taken from the same table as the label set in the constructors.
    defaultName = stringTable[6];

  }
}
