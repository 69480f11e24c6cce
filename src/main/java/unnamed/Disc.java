package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Matrix42;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

/**
 * A flat polygon of a campaign: its outline (vertices in the campaign's coordinates), the holes cut into it, and
 * the frame of its plane. It knows its normal (the axis), its centre, area and bounds, whether its vertices lie in
 * one plane, and whether it has collapsed to fewer than three distinct vertices. Extruded polygons
 * ({@link HeightenedPolygonShape}) and the slice tools build on it.
 */
public class Disc extends Node7 implements Entity {
	/** Share of the polygon's size by which a vertex may leave the plane of a planar polygon. */
	static final double PLANAR_TOLERANCE = 1e-4;

	protected final List<FloatPoint3> points = new ArrayList<>();
	protected final List<List<FloatPoint3>> holes = new ArrayList<>();
	/** Frame of the polygon's plane: origin at a vertex, z along the normal. */
	protected Transform frame;
	protected boolean closedLoop = true;
	private int selectedIndex = -1;
	private int layerId;

	public Disc(AppContext3 context, Campaign campaign) {
		super(context, campaign);
	}

	/** A polygon of the running application that no campaign holds yet. */
	protected Disc() {
		this(AppContext3.getInstance(), null);
	}

	/** A polygon on the given layer. */
	public Disc(int layerId, Campaign campaign) {
		this(AppContext3.getInstance(), campaign);
		this.layerId = layerId;
	}

	public int getLayerId() {
		return layerId;
	}

	public AppContext3 getAppContext() {
		return context;
	}

	/** The content context the disc's points are formatted in: its campaign's active context, or null without one. */
	public Context3 getRenderContext() {
		Campaign campaign = getCampaign();
		return campaign != null ? campaign.getActiveContext() : null;
	}

	/** Replaces the outline; the holes stay. */
	public void setPoints(List<?> vertices) {
		points.clear();
		if (vertices != null) {
			for (Object v : vertices) {
				FloatPoint3 p = toPoint(v);
				if (p != null) {
					points.add(p);
				}
			}
		}
		updateFrame();
		invalidate();
	}

	/** Replaces the outline and the holes (each a list of vertices or an {@link ItemList}). */
	public void setOutline(List<?> outline, List<?> holeOutlines, boolean notify) {
		// Holes are set before setPoints so that its invalidate() covers the new holes too.
		holes.clear();
		if (holeOutlines != null) {
			for (Object hole : holeOutlines) {
				List<FloatPoint3> h = new ArrayList<>();
				// Each hole must be an ItemList or a List; any other element fails the cast with a
				// ClassCastException.
				for (Object v : hole instanceof ItemList list ? list.getItems() : (List<?>) hole) {
					FloatPoint3 p = toPoint(v);
					if (p != null) {
						h.add(p);
					}
				}
				holes.add(h);
			}
		}
		setPoints(outline);
		if (notify) {
			refresh();
		}
	}

	/** Replaces the outline by the points of the first list and the holes by those of the others. */
	public void setItemLists(List<ItemList> lists) {
		List<List<FloatPoint3>> holeOutlines = new ArrayList<>();
		for (int i = 1; i < lists.size(); i++) {
			holeOutlines.add(lists.get(i).getItems());
		}
		// An empty list clears the outline. Holes come from every list after the first.
		setOutline(lists.isEmpty() ? null : lists.get(0).getItems(), holeOutlines, false);
	}

	/** Sets a column of the polygon's table; the vertex table is its outline. */
	public void setColumn(ShapeKey column, List<?> values, boolean notify) {
		if (column == ShapeKey.VERTEX_TABLE) {
			setPoints(values);
			if (notify) {
				refresh();
			}
		}
	}

	/** A vertex-table row that selects (the vertex list's selected row) makes its index the selected vertex. */
	@Override
	public boolean setProperty(PropertyKey key, Object value, boolean notify) {
		// Every other key or value goes to the item's handling.
		if (key != ShapeKey.VERTEX_TABLE || !(value instanceof TableRow row) || row.getType() != EntryAction.SELECT_INDEX)
			return super.setProperty(key, value, notify);
		setSelectedIndex(row.getIndex());
		refreshSelection();
		return true;
	}

	/** Makes the polygon a width x height rectangle centred on the frame's origin, in the frame's plane. */
	public void setSize(Transform frame, double width, double height) {
		// Half sizes: width 2 and height 1 give corners at (±1, ±0.5, 0) in the frame,
		// counter-clockwise from (-1, -0.5).
		float w = (float) width / 2, h = (float) height / 2;
		List<FloatPoint3> corners = new ArrayList<>();
		corners.add(frame.transformComponents(-w, -h, 0));
		corners.add(frame.transformComponents(w, -h, 0));
		corners.add(frame.transformComponents(w, h, 0));
		corners.add(frame.transformComponents(-w, h, 0));
		setPoints(corners);
		// The frame is copied after setPoints because setPoints moves the frame's origin to the
		// first corner. Setting it afterwards keeps the origin at the rectangle's centre.
		this.frame = new Transform(frame);
	}

	/** Makes the polygon a rectangle of the given size in its current frame. */
	public void setDimensions(double width, double height) {
		setSize(frame != null ? frame : new Transform(), width, height);
	}

	/**
	 * @param world whether in world coordinates (through the campaign's frame) rather than the campaign's
	 * @return the vertices of the outline
	 */
	public List<FloatPoint3> getPoints(boolean world) {
		// Each vertex is a new copy, so callers may change the list and its points freely.
		List<FloatPoint3> result = new ArrayList<>(points.size());
		for (FloatPoint3 p : points) {
			result.add(place(p, world));
		}
		return result;
	}

	/** @return the vertices moved by the matrix (as they are when it is null); null when there are none */
	protected List<DoublePoint3> getPoints(List<FloatPoint3> vertices, Matrix4 matrix) {
		if (vertices == null) {
			return null;
		}
		List<DoublePoint3> result = new ArrayList<>(vertices.size());
		for (FloatPoint3 v : vertices) {
			// Vertices are copied into double precision first, so the matrix never changes the
			// stored points.
			DoublePoint3 p = new DoublePoint3(v);
			if (matrix != null) {
				matrix.transform(p);
			}
			result.add(p);
		}
		return result;
	}

	/** @return the unit the polygon's values are given in (stored under {@link Library#defaultKey()}) */
	public Object getUnit() {
		return getMetadata(Library.defaultKey());
	}

	/** @see #getPoints(boolean) */
	public List<FloatPoint3> getVertices(boolean world) {
		return getPoints(world);
	}

	/** @see #getPoints(boolean) */
	public List<FloatPoint3> getPointList(boolean world) {
		return getPoints(world);
	}

	/** @return the vertex at the index (see {@link #getPoints(boolean)}) */
	public FloatPoint3 getPointAt(int index, boolean world) {
		return place(points.get(index), world);
	}

	/** @return the vertex at the index in double precision (see {@link #getPointAt(int, boolean)}) */
	public DoublePoint3 getVertex(int index, boolean world) {
		return new DoublePoint3(getPointAt(index, world));
	}

	public int getVertexCount() {
		return points.size();
	}

	/** @return the holes, each a list of vertices */
	public List<List<FloatPoint3>> getHoles(boolean world) {
		List<List<FloatPoint3>> result = new ArrayList<>();
		for (List<FloatPoint3> hole : holes) {
			List<FloatPoint3> h = new ArrayList<>();
			for (FloatPoint3 p : hole) {
				h.add(place(p, world));
			}
			result.add(h);
		}
		return result;
	}

	/** @return the holes as item lists (see {@link #getHoles}) */
	public List<ItemList> getHoleLists(boolean world) {
		List<ItemList> result = new ArrayList<>();
		for (List<FloatPoint3> hole : getHoles(world)) {
			result.add(new ItemList(hole));
		}
		return result;
	}

	public boolean isClosed() {
		return closedLoop;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		// Any index outside the outline stores -1, meaning no vertex is selected.
		selectedIndex = index < 0 || index >= points.size() ? -1 : index;
	}

	/** @return the unit normal of the outline (right-hand turn of its vertices); zero when it has no area */
	public DoubleVector3 getAxis() {
		DoubleVector3 n = newellNormal(points);
		// A zero normal is returned as it is, since normalizing it would divide by zero.
		if (n.length() > 0) {
			n.normalize();
		}
		return n;
	}

	/** @see #getAxis() */
	public DoubleVector3 getDirection() {
		return getAxis();
	}

	/** @return the mean of the vertices */
	public FloatPoint3 getPosition() {
		FloatPoint3 c = new FloatPoint3();
		// No vertices give the origin. Example: (0,0,0), (2,0,0), (2,2,0), (0,2,0) give (1,1,0).
		if (points.isEmpty()) {
			return c;
		}
		for (FloatPoint3 p : points) {
			c.add(p);
		}
		c.scale(1f / points.size());
		return c;
	}

	/** @return the frame of the polygon's plane, null while it has no plane */
	public Transform getFrame() {
		return frame;
	}

	/** @return whether all vertices lie in the plane through their mean with the outline's normal */
	public boolean isPlanar() {
		// Fewer than three vertices or a zero normal never count as planar.
		if (points.size() < 3) {
			return false;
		}
		DoubleVector3 n = getAxis();
		if (n.length() == 0) {
			return false;
		}
		FloatPoint3 c = getPosition();
		// The tolerance scales with the outline's size. Example: a bounding radius of 10 lets a
		// vertex stray 1e-3 from the plane. The floor keeps the bound positive when all vertices
		// coincide.
		double size = Math.max(getBoundingBox().getRadius(), 1e-12);
		for (FloatPoint3 p : points) {
			double d = (p.x - c.x) * n.x + (p.y - c.y) * n.y + (p.z - c.z) * n.z;
			if (Math.abs(d) > PLANAR_TOLERANCE * size) {
				return false;
			}
		}
		return true;
	}

	/** @return whether fewer than three distinct vertices are left, or they enclose no area */
	public boolean isCollapsed() {
		List<FloatPoint3> distinct = new ArrayList<>();
		for (FloatPoint3 p : points) {
			// Duplicates are found with equals, so only exactly equal vertices count as one.
			if (!distinct.contains(p)) {
				distinct.add(p);
			}
		}
		// Fewer than three distinct vertices, or holes at least as large as the outline, both
		// count as collapsed.
		return distinct.size() < 3 || computeArea() == 0;
	}

	/** A polygon is valid when it is flat and encloses an area. */
	@Override
	public boolean isValid() {
		return !isCollapsed() && isPlanar();
	}

	/** @return the area of the outline less the areas of its holes */
	public double computeArea() {
		// Holes are subtracted by their size whatever their turn, and the result is clamped at
		// zero. Example: a 4 x 4 outline with one 1 x 1 hole gives 16 - 1 = 15.
		double area = newellNormal(points).length() / 2;
		for (List<FloatPoint3> hole : holes) {
			area -= newellNormal(hole).length() / 2;
		}
		return Math.max(0, area);
	}

	/** @return whether the point, taken onto the polygon's plane, lies inside the outline and in none of its holes */
	public boolean containsPoint(double x, double y, double z) {
		DoubleVector3 n = getAxis();
		if (n.length() == 0) {
			return false;
		}
		if (!inside(points, x, y, z, n)) {
			return false;
		}
		for (List<FloatPoint3> hole : holes) {
			if (inside(hole, x, y, z, n)) {
				return false;
			}
		}
		return true;
	}

	/** @return the box around the outline in the campaign's coordinates */
	public BoundingBox2 getBoundingBox() {
		BoundingBox2 box = new BoundingBox2();
		for (FloatPoint3 p : points) {
			box.include(p);
		}
		return box;
	}

	@Override
	public BoundingBox2 getBounds() {
		return getBoundingBox();
	}

	/**
	 * World coordinates apply only with a campaign; without one, the campaign's coordinates are
	 * returned.
	 */
	private FloatPoint3 place(FloatPoint3 p, boolean world) {
		if (world && campaign != null) {
			DoublePoint3 w = Options2.toWorld(new DoublePoint3(p), campaign);
			return new FloatPoint3(w);
		}
		return new FloatPoint3(p);
	}

	/** Puts the frame's origin on the first vertex and its z axis on the normal. */
	private void updateFrame() {
		DoubleVector3 n = getAxis();
		if (points.isEmpty() || n.length() == 0) {
			return;
		}
		Transform t = frame != null ? new Transform(frame) : new Transform();
		t.setNormal(n, false);
		t.setOrigin(points.get(0));
		frame = t;
	}

	/** Newell's normal: its length is twice the area the vertices enclose. */
	private static DoubleVector3 newellNormal(List<FloatPoint3> vertices) {
		double nx = 0, ny = 0, nz = 0;
		int n = vertices.size();
		for (int i = 0; i < n; i++) {
			FloatPoint3 a = vertices.get(i), b = vertices.get((i + 1) % n);
			nx += (a.y - b.y) * (a.z + b.z);
			ny += (a.z - b.z) * (a.x + b.x);
			nz += (a.x - b.x) * (a.y + b.y);
		}
		return new DoubleVector3(nx, ny, nz);
	}

	/** Crossing test in the coordinate plane the normal is most upright to. */
	private static boolean inside(List<FloatPoint3> polygon, double x, double y, double z, DoubleVector3 n) {
		int drop = Math.abs(n.x) > Math.abs(n.y) ? (Math.abs(n.x) > Math.abs(n.z) ? 0 : 2) : (Math.abs(n.y) > Math.abs(n.z) ? 1 : 2);
		double pu = drop == 0 ? y : x, pv = drop == 2 ? y : z;
		boolean in = false;
		int count = polygon.size();
		for (int i = 0, j = count - 1; i < count; j = i++) {
			FloatPoint3 a = polygon.get(i), b = polygon.get(j);
			double au = drop == 0 ? a.y : a.x, av = drop == 2 ? a.y : a.z;
			double bu = drop == 0 ? b.y : b.x, bv = drop == 2 ? b.y : b.z;
			// The half-open test (above, not above) counts a vertex lying on the scan line once.
			// It also rejects level edges, so bv - av is never zero in the division.
			if ((av > pv) != (bv > pv) && pu < (bu - au) * (pv - av) / (bv - av) + au) {
				in = !in;
			}
		}
		return in;
	}

	private static FloatPoint3 toPoint(Object v) {
		if (v instanceof Tuple3f t) {
			return new FloatPoint3(t);
		}
		if (v instanceof Tuple3d t) {
			return new FloatPoint3(t);
		}
		return null;
	}

	/**
	 * Puts the polygon into the document in the colour given (named when a name is given); with notify the document is
	 * marked changed. A polygon is drawn filled, so the line width and style of the shape it was made from are not kept.
	 */
	public void build(Document3 document, String name, java.awt.Color color, float lineWidth, int lineStyle,
			boolean notify) {
		setColor(color, false, false);
		attach(document, name, true, false, false, notify);
	}

	/** @return the outline's vertices, for callers that only read them */
	public List<FloatPoint3> getOutline() {
		// A read-only view that shows later changes to the outline.
		return Collections.unmodifiableList(points);
	}

	// ---- the state and steps of a polygon made solid (extruded: HeightenedPolygonShape) ----

	/** Whether the polygon's solid is built, so that it can be picked by rays and its vertices dragged. */
	protected boolean buildEnabled = true;
	/** Whether the polygon was made from one side only; its vertices may not be removed then. */
	protected boolean singleSided;
	/** Whether the solid is shown mirrored, pinned to its place, animated (as the shape sets them up). */
	protected boolean mirrored;
	protected boolean pinned;
	/**
	 * Each method in these pairs forwards to the other, and one of the two must reach super;
	 * making both call each other would recurse without end.
	 */
	protected boolean animated;
	/** The polygon's transform, its inverse, and the transform of its base (the solid's frame). */
	protected Matrix42 transform = new Matrix42();
	protected Matrix42 inverseTransform = new Matrix42();
	protected Matrix42 baseTransform = new Matrix42();
	/** The polygon's vertex table as the edit steps change it (over its outline). */
	protected final VertexEditor editor = new VertexEditor(points);
	/** The flat shape of the outline in its plane (worked out at the end of a rebuild), null while there is none. */
	protected GeoShape surface;
	/** The measures recorded for the polygon's properties (the previous ones, after an edit); none while cleared. */
	private final Map<PropertyKey, Object> recordedValues = new HashMap<>();

	public Matrix42 getBaseTransform() {
		// A copy, so that callers cannot change the stored base.
		return new Matrix42(baseTransform);
	}

	public void setBaseTransform(Matrix42 matrix) {
		// Null resets the base to a new Matrix42.
		baseTransform = matrix == null ? new Matrix42() : new Matrix42(matrix);
		invalidateBounds();
	}

	/**
	 * @return the frame transforms of bounds taken in the polygon's own coordinates under its local transform: the
	 *         base (a move to the bounds' centre), the transform and its inverse; null for empty bounds
	 */
	protected Matrix42[] computeTransforms(Matrix42 local, BoundingBox2 bounds) {
		// Null or invalid bounds give null instead of transforms.
		if (bounds == null || !bounds.isValid())
			return null;
		Matrix42 base = new Matrix42();
		base.setTranslation(new Vector3d(bounds.getCenter()));
		// The caller's matrix is copied, so inverting it leaves the original untouched.
		Matrix42 placed = local == null ? new Matrix42() : new Matrix42(local);
		Matrix42 inverse = new Matrix42(placed);
		inverse.invert();
		return new Matrix42[] { base, placed, inverse };
	}

	/** @return the projection of the polygon's campaign into the frame it is used in (the world); null without one */
	public Matrix4 getProjection() {
		Campaign campaign = getCampaign();
		return campaign != null ? campaign.getProjection(false) : null;
	}

	/** @return the transform from the polygon's own coordinates into those its campaign is used in */
	public Matrix42 getOffsetTransform() {
		Matrix4 projection = getProjection();
		Matrix42 offset = projection != null ? new Matrix42(projection) : new Matrix42();
		offset.mul(getGlobalTransform());
		return offset;
	}

	/** @return the colour the polygon's edit outline and handles are drawn in while it is edited */
	public java.awt.Color getEditColor() {
		return getSelectionColor(HandleState.SELECTED);
	}

	/** @return the colour of the polygon's handles in that state */
	public java.awt.Color getSelectionColor(HandleState state) {
		return AppearanceFactory.colorFor(state, getName(), getColor(), null, null);
	}

	/** Whether the polygon is drawn highlighted: it is selected. */
	public boolean isHighlighted() {
		return isSelected();
	}

	/** Whether the pointer rests on the polygon. */
	public boolean isHovered() {
		return Session.isHovered(this);
	}

	/** Whether the polygon is drawn see-through (shadowed): its colour is not opaque. */
	public boolean isShadowed() {
		return getAlpha() < 1f;
	}

	/** @return the pick on the polygon: its selected vertex in the scene, null while none is selected */
	public Selection getSelection() {
		int index = getSelectedIndex();
		return index < 0 ? null : new Selection(PickLevel.VERTEX, index, PickLayer.SCENE);
	}

	/** @return a copy of the vertices (in the world or the campaign's coordinates) that keeps the selected index */
	public IndexedArrayList<FloatPoint3> getSelectionSnapshot(boolean world) {
		return new IndexedArrayList<>(getPoints(world), getSelectedIndex());
	}

	/** Tells that the vertices changed from the previous ones (their snapshot). */
	protected void onSelectionChanged(IndexedArrayList<FloatPoint3> previous) {
		notifyPropertyChanged(ShapeKey.VERTEX_TABLE, previous, true, true, true);
	}

	/** Keeps the selected vertex among the polygon's points after they changed, and tells the views of it. */
	public void refreshSelection() {
		// The selection is cleared once it lies beyond both counts.
		if (getSelectedIndex() >= Math.max(getPointCount(), getVertexCount()))
			setSelectedIndex(-1);
		fireChange(ChangeKind.SELECTED_VERTEX_INDEX_MODIFIED, false);
	}

	/** Records a measure of the polygon's property (a null value clears it). */
	public void putProperty(PropertyKey key, Object value) {
		if (value == null)
			recordedValues.remove(key);
		else
			recordedValues.put(key, value);
	}

	// ---- the polygon's steps under the names the solid polygon gives them; the program's (Node7's) names reach them ----

	/** Whether the polygon encloses an area: a closed outline does. */
	public boolean hasArea() {
		return isClosed();
	}

	/** Whether the polygon holds a volume: a flat one holds none. */
	public boolean hasVolume() {
		return false;
	}

	/** Whether the polygon has faces that can be picked: its area is one. */
	public boolean hasFaces() {
		return hasArea();
	}

	/** Whether the polygon is made of more than its outline: holes are cut into it. */
	public boolean hasComponents() {
		return !holes.isEmpty();
	}

	/** Takes the "key=value" entries of the text as the polygon's options (its metadata). @return whether all were taken */
	@Deprecated
	public boolean applyProperties(String props) {
		Settings3 settings = LineDrawer.parse(props);
		// Text that cannot be parsed counts as taken only when it is null or empty.
		if (settings == null)
			return props == null || props.isEmpty();
		for (Map.Entry<Object, Object> e : settings.entries())
			setMeta(String.valueOf(e.getKey()), e.getValue(), false);
		return true;
	}

	/** How the property may be edited now (the program asks {@link #checkAccess}). */
	public EditMode getPropertyAccess(PropertyKey key, Object receiver) {
		return super.checkAccess(key, receiver);
	}

	@Override
	public EditMode checkAccess(PropertyKey key, Object value) {
		return getPropertyAccess(key, value);
	}

	/** Drops what the polygon keeps worked out (its bounds, applied settings); notify tells the views to rebuild it. */
	public void invalidateCache(boolean notify) {
		invalidate();
		if (notify)
			fireChange(ChangeKind.RECALCULATE_SHAPE, false);
	}

	/** Ends a rebuild: the outline's flat shape is made, the polygon's settings applied and its bounds worked out again. */
	public void finishRebuild() {
		try {
			// Fewer than three vertices leave no surface.
			surface = points.size() < 3 ? null : new GeoShape(points, false);
		} catch (ClassCastException e) {
			// the shape's encoder hands its parts over under the hidden strings, which stay unset here
			surface = null;
		}
		prepare();
	}

	/** @return the frame the polygon's vertices are edited in: its plane's */
	public Matrix42 getEditFrame() {
		return frame != null ? frame.toMatrix() : new Matrix42();
	}

	/** Works the polygon's frame, bounds and settings out again from its vertices (the program calls {@link #rebuild}). */
	public void rebuildGeometry() {
		invalidateCache(false);
		updateFrame();
		finishRebuild();
	}

	@Override
	public void rebuild() {
		rebuildGeometry();
	}

	/** The polygon's 3D branch in the view: its face, holes left open, in its look (the program asks {@link #buildBranchGroup}). */
	public BranchGroup createBranchGroup(SceneView view) {
		// No branch is built without a view or with fewer than three vertices.
		if (view == null || points.size() < 3)
			return null;
		BranchGroup branch = new BranchGroup();
		branch.addChild(ShapeFactory.createShape(ShapeFactory.buildGeometry(getPoints(false), getHoleLists(false), 0f, null),
				null, getAppearance(view.getCanvas()), true, this));
		return branch;
	}

	@Override
	public BranchGroup buildBranchGroup(AppearanceFactory af) {
		return af != null && af.getCapture() instanceof SceneView view ? createBranchGroup(view) : super.buildBranchGroup(af);
	}

	/** The geometry of the polygon's 3D branch (the program asks {@link #getGeometry}). */
	public Object getPropertyValue() {
		return super.getGeometry();
	}

	@Override
	public Object getGeometry() {
		return getPropertyValue();
	}

	/** The polygon's settings as text lines (the program asks {@link #toLines}). */
	public List<String> getInfoLines() {
		return super.toLines();
	}

	@Override
	public List<String> toLines() {
		return getInfoLines();
	}

	/** Reads the polygon's settings from its lines (the program calls {@link #parseProperties}). */
	public void parseInfoLines(List<String> lines, Context3 context) {
		super.parseProperties(lines, context);
	}

	@Override
	public void parseProperties(List<String> lines, Context3 context) {
		parseInfoLines(lines, context);
	}

	/** The key the polygon's type-specific settings are stored under (the program asks {@link #getTypeKey}). */
	public String getNameKey() {
		return super.getTypeKey();
	}

	@Override
	public String getTypeKey() {
		return getNameKey();
	}

	/**
	 * Where a ray meets the polygon inside its outline and outside its holes, with the item's colour and the
	 * polygon's normal; null when it misses (the program asks {@link #intersectRay}).
	 */
	public Record findNearest(DoublePoint3 origin, DoubleVector3 direction) {
		DoubleVector3 n = getAxis();
		double facing = n.dot(direction);
		if (points.isEmpty() || facing == 0)
			return null;
		FloatPoint3 p = points.get(0);
		// Ray-plane distance t = ((p0 - origin)·n) / (n·direction). A collapsed outline has a zero
		// axis, so facing is 0 and it is never hit. Hits behind the origin (t < 0) are dropped.
		double t = ((p.x - origin.x) * n.x + (p.y - origin.y) * n.y + (p.z - origin.z) * n.z) / facing;
		double x = origin.x + t * direction.x, y = origin.y + t * direction.y, z = origin.z + t * direction.z;
		if (t < 0 || !containsPoint(x, y, z))
			return null;
		MutableBasePoint hit = new MutableBasePoint();
		hit.setPosition((float) x, (float) y, (float) z);
		hit.setNormal(new geom.FloatVector3(n));
		// Without a colour the hit carries 0.
		hit.setColor(getColor() != null ? getColor().getRGB() : 0);
		return hit;
	}

	@Override
	public Record intersectRay(DoublePoint3 origin, DoubleVector3 direction) {
		return findNearest(origin, direction);
	}

	/** The id of the polygon's kind, by which it is read back: its type code (the program asks {@link #getTypeId}). */
	@Override
	public int getTypeId() {
		return getTypeCode();
	}

	@Override
	public int getTypeCode() {
		return super.getTypeId();
	}

	/** The polygon's volume: a flat polygon holds none (the program asks {@link #getVolume}). */
	public double computeVolume() {
		return super.getVolume();
	}

	/** The most points the polygon's table holds: its vertices. */
	public int getMaxPoints() {
		return getVertexCount();
	}

	/** The most edges the polygon's table holds: its edges. */
	public int getMaxEdges() {
		return getEdgeCount();
	}

	/** The number of the outline's edges (the program asks {@link #getSegmentCount}). */
	public int getEdgeCount() {
		int n = getVertexCount();
		return closedLoop ? n : Math.max(0, n - 1);
	}

	@Override
	public int getSegmentCount() {
		return getEdgeCount();
	}

	/** The index of a vertex among the polygon's own (a polygon numbers them as the table does). */
	public int toLocalIndex(int localIndex) {
		return localIndex;
	}

	/** The index of one of the polygon's own vertices in the table. */
	public int toGlobalIndex(int globalIndex) {
		return globalIndex;
	}

	/** The vertex at the index, in the polygon's own coordinates (local) or the world's. */
	public FloatPoint3 vertexAt(int index, boolean local) {
		// Out-of-range indexes give null. local selects the campaign's coordinates, otherwise the
		// world's.
		return index < 0 || index >= points.size() ? null : getPointAt(index, !local);
	}

	/** @return the index of the vertex drawn within the tolerance of the screen point, -1 if none */
	public int pickVertex(int x, int y, SceneView view, DoublePoint3 center, double tolerance) {
		javafx.util.Pair<Integer, Double> nearest = Matcher2.nearest(x, y, getPoints(points, getProjection()), null, view,
				tolerance);
		return nearest == null ? -1 : nearest.getKey();
	}

	@Override
	public int findVertex(int x, int y, AppearanceFactory factory, DoublePoint3 origin, double tolerance) {
		return factory != null && factory.getCapture() instanceof SceneView view ? pickVertex(x, y, view, origin, tolerance)
				: super.findVertex(x, y, factory, origin, tolerance);
	}

	/** @return the index of the edge drawn within the tolerance of the screen point, -1 if none (the program asks findEdge) */
	public int pickEdgeVertex(int x, int y, SceneView view, DoublePoint3 center, double tolerance) {
		return super.findEdge(x, y, view != null ? view.getCanvas() : null, center, tolerance);
	}

	@Override
	public int findEdge(int x, int y, AppearanceFactory factory, DoublePoint3 origin, double tolerance) {
		return factory != null && factory.getCapture() instanceof SceneView view
				? pickEdgeVertex(x, y, view, origin, tolerance) : super.findEdge(x, y, factory, origin, tolerance);
	}

	/** @return the index of the face the view ray through the screen point hits, -1 if none (the program asks findFace) */
	public int pickVertexIndex(int x, int y, SceneView view, DoublePoint3 origin, double radius) {
		return super.findFace(x, y, null, view != null ? view.getCanvas() : null, origin, null, radius);
	}

	@Override
	public int findFace(int x, int y, RuntimeConfig config, AppearanceFactory factory, DoublePoint3 origin,
			DoubleVector3 direction, double tolerance) {
		return factory != null && factory.getCapture() instanceof SceneView view
				? pickVertexIndex(x, y, view, origin, tolerance)
				: super.findFace(x, y, config, factory, origin, direction, tolerance);
	}

	/** Drags the selected vertex to the locked point. @return whether the polygon took the drag */
	public boolean handleVertexDrag(ConstraintHandles helper, SceneView view, Candidate2 locate, int startX, int startY,
			DoublePoint3 lockPoint, boolean clone, Candidate bestEntry) {
		Selection pick = getSelection();
		if (pick == null || lockPoint == null || isFrozen() || pick.index >= points.size())
			return false;
		// The snapshot is taken before the change so that listeners receive the previous vertices.
		IndexedArrayList<FloatPoint3> previous = getSelectionSnapshot(false);
		points.set(pick.index, new FloatPoint3(lockPoint));
		// Moving a vertex can tilt the plane or move the first vertex, so the frame is worked out
		// again.
		updateFrame();
		invalidate();
		onSelectionChanged(previous);
		return true;
	}

	/** Drags the selected face; the face of a flat polygon is not dragged on its own. @return false */
	public boolean handleFaceDrag(ConstraintHandles helper, SceneView view, Candidate2 locate, int startX, int startY,
			DoublePoint3 lockPoint, boolean clone, Candidate bestEntry) {
		return false;
	}

	@Override
	public boolean handleDrag(boolean forceUnlock, AppearanceFactory factory, Candidate2 event, int x, int y,
			DoublePoint3 point, boolean hasPoint, boolean created) {
		if (factory == null || !(factory.getCapture() instanceof SceneView view))
			return super.handleDrag(forceUnlock, factory, event, x, y, point, hasPoint, created);
		ConstraintHandles helper = ConstraintHandles.getInstance();
		DoublePoint3 lock = hasPoint ? point : null;
		return handleVertexDrag(helper, view, event, x, y, lock, created, null)
				|| handleFaceDrag(helper, view, event, x, y, lock, created, null);
	}

	/** Removes the vertex, while the outline keeps at least three. */
	public void deleteVertex(ConstraintHandles helper, int index, boolean clone) {
		// Out-of-range indexes and outlines of three or fewer vertices are left unchanged.
		if (index < 0 || index >= points.size() || points.size() <= 3)
			return;
		IndexedArrayList<FloatPoint3> previous = getSelectionSnapshot(false);
		points.remove(index);
		updateFrame();
		invalidate();
		onSelectionChanged(previous);
	}

	/** Removes the vertex unless the polygon may not be changed. */
	public void removeVertexIfAllowed(ConstraintHandles helper, int index, boolean clone) {
		if (!isFrozen() && !isReadOnly())
			deleteVertex(helper, index, clone);
	}

	/** The points of a part of the polygon (the program asks {@link #getPoints(int, boolean)}). */
	public FloatPoint3[] getGeometryPoints(int index, boolean local) {
		return super.getPoints(index, local);
	}

	@Override
	public FloatPoint3[] getPoints(int index, boolean unscaled) {
		return getGeometryPoints(index, unscaled);
	}

	/** The vertices of a face of the polygon: face 0 is its outline (the program asks {@link #getPointList(int, boolean)}). */
	public List<FloatPoint3> getSideVerticesFor(int index, boolean local) {
		return index == 0 ? getPoints(!local) : super.getPointList(index, local);
	}

	@Override
	public ArrayList<FloatPoint3> getPointList(int index, boolean unscaled) {
		List<FloatPoint3> list = getSideVerticesFor(index, unscaled);
		return list == null ? null : new ArrayList<>(list);
	}

	/** Paints the polygon's overlay in the view (the program calls {@link #paint}). */
	public void drawBase(SceneView view, java.awt.Graphics2D g) {
		super.paint(view != null ? view.getCanvas() : null, g);
	}

	/** Paints the polygon's selection (its handles) and overlay in the view. */
	public void drawSelection(SceneView view, java.awt.Graphics2D g) {
		drawBase(view, g);
	}

	@Override
	public void paint(AppearanceFactory af, java.awt.Graphics2D g) {
		if (af != null && af.getCapture() instanceof SceneView view)
			drawSelection(view, g);
		else
			super.paint(af, g);
	}

	/** The polygon's property values as text, by key, for its property table and reports. */
	public Map<PropertyKey, String> getPropertyValues() {
		Map<PropertyKey, String> values = new java.util.LinkedHashMap<>();
		getPropertyKeys().forEach(key -> {
			Object value = getPropertyValue(key);
			if (value != null)
				values.put(key, String.valueOf(value));
		});
		return values;
	}

	/** The polygon's property values by key name, with its placement (see {@link #finishSettings}). */
	public Settings3 getPropertySet() {
		Settings3 set = new Settings3();
		getPropertyKeys().forEach(key -> {
			Object value = getPropertyValue(key);
			if (value != null)
				set.put(key.name(), value);
		});
		return finishSettings(set);
	}

	/** Puts the polygon's transform into the set, under the key a state keeps it ({@link Archive#TRANSFORM_KEY}). */
	public Settings3 finishSettings(Settings3 set) {
		set.put(TRANSFORM_KEY, getLocalTransform());
		return set;
	}

	/** The number of the polygon's property fields. */
	public int getFieldOrdinalMapSize() {
		return (int) getPropertyKeys().count();
	}

	/** The frame snapped objects take on the polygon: its plane's, at its first vertex. */
	public Matrix42 getSnapTransform() {
		return frame != null ? frame.toMatrix() : getGlobalTransform();
	}

	/** The labels of the polygon's dimensions: the length of each edge, in millimetres. */
	public List<String> getLabels() {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < getEdgeCount(); i++)
			labels.add(String.format(java.util.Locale.US, "%.1f", edgeLength(i) * getScale() * 1000.0));
		return labels;
	}

	/** Writes the polygon's data, the item's then its outline and holes (the program calls {@link #writeData}). */
	public void saveState(DataWriter file) {
		// super.writeData is used here, because the override would call saveState again.
		super.writeData(new Exporter2().setOutput(file.getOutput()));
		try {
			// Layout after the item's data: the vertex count, then x, y, z floats for each vertex;
			// then the hole count, and each hole the same way. loadState must read the same order.
			writeVertices(file.getOutput(), points);
			file.getOutput().writeInt(holes.size());
			for (List<FloatPoint3> hole : holes)
				writeVertices(file.getOutput(), hole);
		} catch (java.io.IOException e) {
			// A write error is logged and not rethrown, so the item's data may already be in the
			// stream.
			Log.logger.error("can't write " + getName() + ": " + e.getMessage());
		}
	}

	private static void writeVertices(java.io.DataOutputStream out, List<FloatPoint3> vertices) throws java.io.IOException {
		out.writeInt(vertices.size());
		for (FloatPoint3 p : vertices) {
			out.writeFloat(p.x);
			out.writeFloat(p.y);
			out.writeFloat(p.z);
		}
	}

	private static List<FloatPoint3> readVertices(java.io.DataInputStream in) throws java.io.IOException {
		List<FloatPoint3> vertices = new ArrayList<>();
		// A count of zero or less reads as an empty list.
		for (int i = in.readInt(); i > 0; i--)
			vertices.add(new FloatPoint3(in.readFloat(), in.readFloat(), in.readFloat()));
		return vertices;
	}

	@Override
	public void writeData(Exporter2 exporter) {
		saveState(new DataWriter(exporter.getOutput()));
	}

	/** Reads the polygon's data as {@link #saveState} wrote it (the program calls {@link #readData}). */
	public boolean loadState(java.io.DataInputStream input, String filePath, String expectedMagic) {
		// Whatever the item's reader rejects stops here, before any vertices are read.
		if (!super.readData(input, filePath, expectedMagic))
			return false;
		try {
			List<FloatPoint3> outline = readVertices(input);
			List<List<FloatPoint3>> holeOutlines = new ArrayList<>();
			for (int i = input.readInt(); i > 0; i--)
				holeOutlines.add(readVertices(input));
			// No refresh is fired while loading.
			setOutline(outline, holeOutlines, false);
			return true;
		} catch (java.io.IOException e) {
			Log.logger.error("can't read " + filePath + ": " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean readData(java.io.DataInputStream stream, String path, String version) {
		return loadState(stream, path, version);
	}

	/** The number of values the polygon puts for the GPU (the program asks {@link #getDimension}). */
	public int getSerializedSize() {
		return super.getDimension();
	}

	@Override
	public int getDimension() {
		return getSerializedSize();
	}

	/** Puts the polygon's shape values into the buffer (the program calls {@link #writeBuffer}). */
	public boolean writeBinary(java.nio.ByteBuffer buffer) {
		return super.writeBuffer(buffer);
	}

	@Override
	public boolean writeBuffer(java.nio.ByteBuffer buffer) {
		return writeBinary(buffer);
	}

	/** The polygon as input for the mesh tools (the program asks {@link #buildInput}). */
	public Input buildMesh(boolean includeModifiers, boolean variableHeight, double worldScale, int layers,
			double baseHeight, boolean overwriteName, boolean editable) {
		return super.buildInput(includeModifiers, variableHeight, worldScale, layers, baseHeight, overwriteName, editable);
	}

	@Override
	public Input buildInput(boolean includeModifiers, boolean variableHeight, double worldScale, int layers,
			double baseHeight, boolean overwriteName, boolean editable) {
		return buildMesh(includeModifiers, variableHeight, worldScale, layers, baseHeight, overwriteName, editable);
	}

	/** The model the polygon belongs to (whose labels a solid shows), null until it is given one. */
	private ModelHolder ownerModel;

	/** @return the model the polygon belongs to; with create, a new empty one when it has none yet */
	public ModelHolder getOwnerModel(boolean create) {
		// The model is made on first request only when create is set; otherwise null stays.
		if (ownerModel == null && create)
			ownerModel = new ModelHolder();
		return ownerModel;
	}

	/** The style the polygon is drawn in within a view: its own style when it has one, else the view's. */
	public String resolveStyle(String viewStyle) {
		String own = getStyleName();
		// An empty style name counts as no style of its own.
		return own != null && !own.isEmpty() ? own : viewStyle;
	}

	/** Whether the pointer rests on the polygon in the view (named by its style). */
	public boolean isOver(String view, boolean selectedOnly, boolean hovered) {
		return (!selectedOnly || isSelected()) && (!hovered || isHovered());
	}

	/** Whether the polygon's 2D overlay (its vertex handles and guides) is drawn: while it is selected. */
	public boolean hasOverlay() {
		return isSelected();
	}

	/** Whether view rays pick the polygon: it is visible and selectable. */
	public boolean isRayPickable() {
		return isPickable();
	}

	/** @return the vertex at the index in the coordinates the polygon is used in, null when there is none */
	public DoublePoint3 getPoint(int index) {
		// false here asks for world coordinates.
		FloatPoint3 vertex = vertexAt(index, false);
		return vertex == null ? null : new DoublePoint3(vertex);
	}

	/** The flat polygon a solid stands on: for a polygon, itself. */
	public Disc getBaseShape() {
		return this;
	}

	/** The point snapped objects take on the polygon: the mean of its vertices, in the world. */
	public DoublePoint3 getSnapPoint() {
		FloatPoint3 centre = getPosition();
		// The mean is taken in the campaign's coordinates and then placed in the world.
		return new DoublePoint3(place(centre, true));
	}

	/** The length of the first edge (the bottom one of a drawn rectangle); apply: without the item's scale. */
	public double getBottomLength(boolean apply) {
		return edgeLength(0) * (apply ? 1f : getScale());
	}

	/** The length of the third edge (the top one of a drawn rectangle); apply: without the item's scale. */
	public double getTopLength(boolean apply) {
		return edgeLength(2) * (apply ? 1f : getScale());
	}

	private double edgeLength(int edge) {
		int n = points.size();
		// The last edge closes back to vertex 0 through the modulo. An edge index past the
		// vertices gives length 0.
		return n < 2 || edge >= n ? 0 : points.get(edge).distance(points.get((edge + 1) % n));
	}

	/** Adds a vertex at the index: in the middle of the edge that ends at the vertex there; notify tells of it. */
	public void addVertexAt(int index, boolean notify) {
		int n = points.size();
		if (n < 2)
			return;
		// floorMod wraps negative or too-large indexes onto the outline.
		int at = Math.floorMod(index, n);
		FloatPoint3 middle = new FloatPoint3(points.get(Math.floorMod(at - 1, n)));
		middle.interpolate(points.get(at), 0.5f);
		// Inserting the new vertex at the end rather than at 0 keeps points.get(0), the frame's
		// origin, in place. The midpoint lies on an existing edge, so the normal is unchanged and
		// the frame needs no update. Example with four vertices: index 0 puts the middle of vertex
		// 3 and vertex 0 at index 4, index 2 puts the middle of vertex 1 and vertex 2 at index 2,
		// and index -1 wraps to 3.
		points.add(at == 0 ? n : at, middle);
		invalidate();
		if (notify)
			fireChange(ChangeKind.VERTEX_INSERTED, false);
	}

	/** Inserts the drawn point into the edge of the outline nearest to it. @return whether a vertex was inserted */
	public boolean insertVertex(Candidate2 input, DoublePoint3 p) {
		if (p == null || points.size() < 2)
			return false;
		Interpolation edge = ListLookup.findSegment(p, points, closedLoop);
		if (edge == null)
			return false;
		// The new vertex goes after the start of the edge found, which puts it between that edge's
		// two ends.
		points.add(edge.index() + 1, new FloatPoint3(p));
		updateFrame();
		invalidate();
		fireChange(ChangeKind.VERTEX_INSERTED, false);
		return true;
	}

	/** Whether the selection rectangle (in the polygon's view, pixels) holds all the polygon's vertices. */
	public boolean canSelect(Bounds2 bounds) {
		AppearanceFactory view = getView();
		if (view == null || bounds == null || points.isEmpty())
			return false;
		// Every vertex must project onto the screen and fall inside the rectangle; one that does
		// not rejects the selection.
		for (DoublePoint3 point : getPoints(points, getProjection())) {
			geom.Point2 screen = view.project(point);
			if (screen == null || !bounds.contains(screen.x, screen.y))
				return false;
		}
		return true;
	}

	/** Whether the polygon's outline meets the volume. */
	public boolean intersects(ClipVolume volume) {
		return volume != null && volume.intersectsPolyline(getPoints(points, getProjection()), closedLoop);
	}
}
