package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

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

	/** Replaces the outline and the holes. */
	public void setOutline(List<?> outline, List<? extends List<?>> holeOutlines, boolean notify) {
		holes.clear();
		if (holeOutlines != null) {
			for (List<?> hole : holeOutlines) {
				List<FloatPoint3> h = new ArrayList<>();
				for (Object v : hole) {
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

	/** Sets a column of the polygon's table; the vertex table is its outline. */
	public void setColumn(ShapeKey column, List<?> values, boolean notify) {
		if (column == ShapeKey.VERTEX_TABLE) {
			setPoints(values);
			if (notify) {
				refresh();
			}
		}
	}

	/** Makes the polygon a width x height rectangle centred on the frame's origin, in the frame's plane. */
	public void setSize(Transform frame, double width, double height) {
		float w = (float) width / 2, h = (float) height / 2;
		List<FloatPoint3> corners = new ArrayList<>();
		corners.add(frame.transformComponents(-w, -h, 0));
		corners.add(frame.transformComponents(w, -h, 0));
		corners.add(frame.transformComponents(w, h, 0));
		corners.add(frame.transformComponents(-w, h, 0));
		setPoints(corners);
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

	public boolean isClosed() {
		return closedLoop;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index < 0 || index >= points.size() ? -1 : index;
	}

	/** @return the unit normal of the outline (right-hand turn of its vertices); zero when it has no area */
	public DoubleVector3 getAxis() {
		DoubleVector3 n = newellNormal(points);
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
		if (points.size() < 3) {
			return false;
		}
		DoubleVector3 n = getAxis();
		if (n.length() == 0) {
			return false;
		}
		FloatPoint3 c = getPosition();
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
			if (!distinct.contains(p)) {
				distinct.add(p);
			}
		}
		return distinct.size() < 3 || computeArea() == 0;
	}

	/** A polygon is valid when it is flat and encloses an area. */
	@Override
	public boolean isValid() {
		return !isCollapsed() && isPlanar();
	}

	/** @return the area of the outline less the areas of its holes */
	public double computeArea() {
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

	/** @return the outline's vertices, for callers that only read them */
	public List<FloatPoint3> getOutline() {
		return Collections.unmodifiableList(points);
	}
}
