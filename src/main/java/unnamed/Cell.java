package unnamed;

import app.render.IsolationFilter;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geometry.Ray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A face of a model's mesh as a {@link SurfaceTree} keeps it: its vertices (indices into the mesh's positions), the
 * frame of its plane (origin at the first vertex, x along the first edge, z along the normal) and its outline in that
 * plane, for distances of points from the face and distance grids of the scanned points near it.
 */
public class Cell implements GeoShapeContract {

	/** The indices of the face's vertices in the mesh's positions. */
	public final int[] pointIndices;

	private final int id;
	private final DoublePoint3[] vertices;
	private final Transform frame = new Transform();
	private final double[] xs;
	private final double[] ys;
	private final BoundingBox2 outline = new BoundingBox2();
	private final boolean valid;

	/** The face of the mesh with the given index among all faces. */
	public Cell(IdSelection face, Input mesh, int id) {
		this.id = id;
		// Null includeIds gives a face with no vertices, which is never valid.
		int n = face.includeIds == null ? 0 : face.includeIds.size();
		pointIndices = new int[n];
		vertices = new DoublePoint3[n];
		for (int i = 0; i < n; i++) {
			pointIndices[i] = face.includeIds.get(i);
			vertices[i] = new DoublePoint3(mesh.vertices[pointIndices[i]]);
		}
		// Newell's sum over the edges gives a normal whose length is twice the face's area, also
		// for non-convex outlines; for (0,0,0), (1,0,0), (0,1,0) it is (0,0,1).
		DoubleVector3 normal = new DoubleVector3();
		for (int i = 0; i < n; i++) {
			DoublePoint3 a = vertices[i], b = vertices[(i + 1) % n];
			normal.x += (a.y - b.y) * (a.z + b.z);
			normal.y += (a.z - b.z) * (a.x + b.x);
			normal.z += (a.x - b.x) * (a.y + b.y);
		}
		// The first edge sets the frame's x axis, so the first two vertices must differ as well as
		// the area being non-zero.
		valid = n >= 3 && normal.lengthSquared() > 0 && vertices[1].distance(vertices[0]) > 0;
		// Allocated even for an invalid face; getCount then answers 0, so shape users read none of
		// them.
		xs = new double[n];
		ys = new double[n];
		if (!valid)
			return;
		DoubleVector3 edge = new DoubleVector3();
		edge.sub(vertices[1], vertices[0]);
		DoubleVector3 inPlane = new DoubleVector3();
		// normal × edge lies in the plane, perpendicular to the edge, giving a right-handed frame
		// (edge, inPlane, normal).
		inPlane.cross(normal, edge);
		frame.setOrigin(vertices[0]);
		frame.setDirections(edge, inPlane, false, false);
		for (int i = 0; i < n; i++) {
			DoublePoint3 v = vertices[i];
			xs[i] = frame.localX(v.x, v.y, v.z);
			ys[i] = frame.localY(v.x, v.y, v.z);
			// The outline is the box of the vertices in the plane's own coordinates, all at z 0.
			outline.include(xs[i], ys[i], 0);
		}
	}

	public int getId() {
		return id;
	}

	/** Whether the face takes part in distance grids: it has an area. */
	public boolean isActive() {
		return valid;
	}

	/** The box of the face's vertices, in the mesh's frame. */
	public BoundingBox2 getBounds() {
		BoundingBox2 box = new BoundingBox2();
		for (DoublePoint3 v : vertices)
			box.include(v);
		return box;
	}

	/**
	 * The distance of the point from the face; once the distance from the face's plane alone is min or more, that
	 * distance is answered (the face cannot be nearer than a face already found).
	 */
	public double distanceTo(double x, double y, double z, double min) {
		if (!valid)
			return Double.POSITIVE_INFINITY;
		// The distance from the plane never exceeds the distance from the face, so a plane
		// distance of min or more cannot beat a face already found.
		double lx = frame.localX(x, y, z), ly = frame.localY(x, y, z), lz = Math.abs(frame.localZ(x, y, z));
		if (lz >= min)
			return lz;
		// Over the outline only the height above the plane counts; beyond it the in-plane gap and
		// the height combine.
		double d = contains(lx, ly) ? 0 : distance(lx, ly);
		return Math.sqrt(d * d + lz * lz);
	}

	/** Whether the point lies on the side of the face its normal points to (or on the face). */
	public boolean isFront(double x, double y, double z) {
		return frame.localZ(x, y, z) >= 0;
	}

	/**
	 * The points of the layer that lie within far of the face, the face moved into the campaign by the transform
	 * (none: as it is).
	 *
	 * @param flags the colour flags the points are gathered with
	 * @param grids the grids of the faces built so far (not read)
	 */
	public List<PointState> collectTriangles(Campaign campaign, double far, SettingsBase layer, int flags, Ray transform,
			Map<Integer, DistanceGrid> grids) {
		// Null, not an empty list, for a face without an area or without a layer.
		if (!valid || layer == null)
			return null;
		BoundingBox2 box = new BoundingBox2();
		for (DoublePoint3 v : vertices) {
			DoublePoint3 p = new DoublePoint3(v);
			if (transform != null)
				transform.transform(p);
			box.include(p);
		}
		// Widened by far on every side so points up to far from the moved face fall in the box.
		box.expand(far);
		List<AbstractMapFeature> filters = new ArrayList<>();
		filters.add(new IsolationFilter(Analysis.create(box, campaign)));
		List<SettingsBase> layers = new ArrayList<>();
		layers.add(layer);
		return CloudUtils.buildLayers(filters, layers, null, campaign, flags, false, 0, null, 0, BasePoint::new, null);
	}

	/**
	 * The grid of the signed distances of the points from the face, cells of the resolution over its outline; the
	 * points are moved into the face's frame by the transform first. Null for a face without an area.
	 */
	public DistanceGrid buildGrid(List<PointState> points, Ray transform, double far, float resolution) {
		if (!valid)
			return null;
		return new DistanceGrid(points, this, transform == null ? null : new Matrix4(transform), far, resolution);
	}

	/** Runs the action on points spread over the face, the given spacing apart (in the mesh's frame). */
	public void forEachSample(Consumer<DoublePoint3> action, float spacing) {
		// The negated test also rejects a NaN spacing.
		if (!valid || !(spacing > 0))
			return;
		DoublePoint3 min = outline.getMin(), max = outline.getMax();
		// Samples sit at cell centres, half a spacing in from the low corner: x from 0 to 1 with
		// spacing 0.4 gives 0.2 and 0.6.
		for (double u = min.x + spacing / 2; u < max.x; u += spacing)
			for (double v = min.y + spacing / 2; v < max.y; v += spacing)
				if (contains(u, v))
					action.accept(frame.toWorld(u, v, 0));
	}

	// ---------------------------------------------------------------- the outline as a flat shape

	@Override
	public Transform getHeader() {
		return frame;
	}

	@Override
	public BoundingBox2 getIndexTable() {
		return outline;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public boolean isReady() {
		return valid;
	}

	@Override
	public boolean contains(double x, double y) {
		return containsPoint(x, y);
	}

	@Override
	public double distance(double x, double y) {
		return computeDistance(x, y);
	}

	@Override
	public int getCount() {
		// An invalid face reports no vertices to shape users.
		return valid ? xs.length : 0;
	}

	/**
	 * getLevel answers vertex n's x in the plane frame, getMaxLevel its y.
	 */
	@Override
	public float getLevel(int n) {
		return (float) xs[n];
	}

	@Override
	public float getMaxLevel(int n) {
		return (float) ys[n];
	}

	/** The x of the unit direction of the edge from vertex n to the next. */
	@Override
	public float getSum(int n) {
		// The index wraps, so the last vertex's edge runs back to vertex 0.
		int m = (n + 1) % xs.length;
		return (float) ((xs[m] - xs[n]) / getVariance(n));
	}

	@Override
	public float getAverage(int n) {
		int m = (n + 1) % xs.length;
		return (float) ((ys[m] - ys[n]) / getVariance(n));
	}

	/** The length of the edge from vertex n to the next. */
	@Override
	public float getVariance(int n) {
		int m = (n + 1) % xs.length;
		return (float) Math.hypot(xs[m] - xs[n], ys[m] - ys[n]);
	}

	/**
	 * getMinimum and getMaximum answer the first vertex's x and y; getMedian and getStdDev the
	 * last vertex's.
	 */
	@Override
	public float getMinimum() {
		return (float) xs[0];
	}

	@Override
	public float getMaximum() {
		return (float) ys[0];
	}

	@Override
	public float getMedian() {
		return (float) xs[xs.length - 1];
	}

	@Override
	public float getStdDev() {
		return (float) ys[ys.length - 1];
	}

	@Override
	public List<Integer> getRanks() {
		// A new list each call, the vertex indices in the face's order.
		List<Integer> ranks = new ArrayList<>();
		for (int index : pointIndices)
			ranks.add(index);
		return ranks;
	}
}
