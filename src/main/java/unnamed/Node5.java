package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import geom.DoublePoint3;
import geom.Matrix4;

/**
 * A cell of the spatial point graph ({@link Graph}): a cube of side cellSize whose minimum corner lies on
 * the grid, holding up to maxPoints points, its neighbours by direction, a group (connected region) index
 * and free attributes (statistics or an appearance).
 */
public class Node5 {
	/**
	 * The id is the grid key of the cell that holds the centre. For example, corner (2, 4, -2)
	 * with size 2 has centre (3, 5, -1) and id "1_2_-1".
	 */
	private final String id;
	private final double[] corner;
	private final double cellSize;
	private final int maxPoints;
	private final List<PointState> points = new ArrayList<>();
	/**
	 * This stays empty until setNeighbors, which keeps its own copy.
	 */
	private Map<Integer, Node5> neighbors = Collections.emptyMap();
	private Object attributes;
	private IntTriple data;
	/**
	 * -1 means the cell belongs to no group yet.
	 */
	private int group = -1;
	/**
	 * Seen counts every point added. The points list stops at maxPoints.
	 */
	private int seen;

	protected Node5(int maxPoints, double[] corner, double cellSize) {
		this.maxPoints = maxPoints;
		// The corner is cloned on the way in and out, so callers cannot move the cell.
		this.corner = corner.clone();
		this.cellSize = cellSize;
		// The key is taken from the centre, not the corner. A corner of i·cellSize may divide back
		// to just below i and floor to i-1, while the centre lies half a cell inside.
		this.id = keyFor(corner[0] + cellSize / 2, corner[1] + cellSize / 2, corner[2] + cellSize / 2, cellSize);
	}

	public static Node5 create(int maxPoints, double[] corner, double cellSize) {
		return new Node5(maxPoints, corner, cellSize);
	}

	// ---------------------------------------------------------------- grid arithmetic

	/** The grid coordinates (cell indices) of the cell that holds a point. */
	public static int[] gridCoordsFor(double x, double y, double z, double cellSize) {
		// Floor, not an int cast: a cast truncates toward zero and would put -0.5 and 0.5 both in
		// cell 0. Floor puts -0.5 (size 1) in cell -1. A point on a boundary belongs to the higher
		// cell.
		return new int[] { (int) Math.floor(x / cellSize), (int) Math.floor(y / cellSize),
				(int) Math.floor(z / cellSize) };
	}

	public static int[] gridCoordsFor(float x, float y, float z, double cellSize) {
		return gridCoordsFor((double) x, (double) y, (double) z, cellSize);
	}

	public static String gridKey(int i, int j, int k) {
		// The underscores keep "1_23_4" and "12_3_4" apart.
		return i + "_" + j + "_" + k;
	}

	/** The key of the cell that holds a point. */
	public static String keyFor(double x, double y, double z, double cellSize) {
		int[] c = gridCoordsFor(x, y, z, cellSize);
		return gridKey(c[0], c[1], c[2]);
	}

	/** The minimum corner of the cell that holds a point. */
	public static double[] cornerFor(double x, double y, double z, double cellSize) {
		int[] c = gridCoordsFor(x, y, z, cellSize);
		// For example, x = 3.7 with size 2 gives index 1 and corner 2.0.
		return new double[] { c[0] * cellSize, c[1] * cellSize, c[2] * cellSize };
	}

	/** A feature node that covers the cells of a graph: their points and bounds. */
	public static MapFeatureNode buildFeatureNode(Graph graph, Map<String, Node5> cells) {
		MapFeatureNode node = new MapFeatureNode();
		for (Node5 cell : cells.values())
			node.addCell(cell);
		return node;
	}

	// ---------------------------------------------------------------- cell

	public String getId() {
		return id;
	}

	public String getKey() {
		return id;
	}

	/** The hash of the cell's grid key, so that sets of cells (Graph.cellsInBounds) iterate in the same order every run. */
	@Override
	public int hashCode() {
		// The hash depends only on the grid key, so it is the same on every run.
		return id.hashCode();
	}

	public double getCellSize() {
		return cellSize;
	}

	public double[] getCorner() {
		return corner.clone();
	}

	public double getCenterX() {
		return corner[0] + cellSize / 2;
	}

	public double getCenterY() {
		return corner[1] + cellSize / 2;
	}

	public double getCenterZ() {
		return corner[2] + cellSize / 2;
	}

	public DoublePoint3 getCenter() {
		return new DoublePoint3(getCenterX(), getCenterY(), getCenterZ());
	}

	/** The grid coordinates (cell indices) of this cell. */
	public int[] getGridCoords() {
		// This goes through the centre, as the id does, so both name the same cell.
		return gridCoordsFor(getCenterX(), getCenterY(), getCenterZ(), cellSize);
	}

	/** Corners of a face of the cube (bit 0 of a corner: max x, bit 1: max y, bit 2: max z), counter-clockwise seen from outside. */
	private static final int[][] CUBE_FACES = { { 0, 4, 6, 2 }, { 1, 3, 7, 5 }, { 0, 1, 5, 4 }, { 2, 6, 7, 3 },
			{ 0, 2, 3, 1 }, { 4, 5, 7, 6 } };

	/** The direction (x, y, z steps) each face of {@link #CUBE_FACES} looks to. */
	private static final int[][] FACE_DIRECTIONS = { { -1, 0, 0 }, { 1, 0, 0 }, { 0, -1, 0 }, { 0, 1, 0 },
			{ 0, 0, -1 }, { 0, 0, 1 } };

	/**
	 * Adds the cell's cube to a mesh: its eight corners (moved by the transform, when given) to the mesh's points and
	 * its faces, as quads labelled with the appearance name, to the face group.
	 *
	 * @param skipSharedFaces leave out the faces toward a neighbouring cell of the graph that holds points
	 */
	public void appendGeometry(ArrayHelper group, List<DoublePoint3> points, String appearance, boolean skipSharedFaces,
			Matrix4 transform, Graph graph) {
		// First is the index of this cube's corner 0 in the shared points list; face indices are
		// offset by it.
		int first = points.size();
		for (int i = 0; i < 8; i++) {
			// Bit 0 of i selects max x, bit 1 max y, bit 2 max z. For example, i = 5 (binary 101)
			// is max x, min y, max z.
			DoublePoint3 vertex = new DoublePoint3(corner[0] + ((i & 1) == 0 ? 0 : cellSize),
					corner[1] + ((i & 2) == 0 ? 0 : cellSize), corner[2] + ((i & 4) == 0 ? 0 : cellSize));
			if (transform != null)
				transform.transform(vertex);
			points.add(vertex);
		}
		for (int f = 0; f < CUBE_FACES.length; f++) {
			if (skipSharedFaces && graph != null) {
				int[] d = FACE_DIRECTIONS[f];
				// One cell size along the face direction from the centre lands in the middle of
				// the adjacent cell.
				Node5 neighbor = graph.getCellAt(getCenterX() + d[0] * cellSize, getCenterY() + d[1] * cellSize,
						getCenterZ() + d[2] * cellSize);
				// A face toward a neighbour holding points lies inside the joined volume and is
				// left out. A face toward an empty or missing cell is kept.
				if (neighbor != null && neighbor.isActive())
					continue;
			}
			List<Integer> indices = new ArrayList<>(4);
			for (int c : CUBE_FACES[f])
				indices.add(first + c);
			// Each face adds one quad of the four corner indices, in CUBE_FACES order.
			group.add(new IdSelection(indices, null, null, appearance));
		}
	}

	/**
	 * The points the cell keeps that lie inside every region and inside none of the excluding features, tested in the
	 * campaign's frame. The cell hands all its kept points that pass; it does not sample further, whatever the seed.
	 */
	public List<PointState> generatePoints(List<AbstractMapFeature> regions, List<AbstractMapFeature> excluded, int seed,
			Campaign campaign) {
		// The frame is fetched once for all points of the call.
		Options2 frame = AppContext4.getOptions(campaign);
		List<PointState> result = new ArrayList<>();
		// Only kept points are tested, so points past maxPoints are never returned.
		for (PointState point : points) {
			if (inAll(regions, point, frame) && inNone(excluded, point, frame))
				result.add(point);
		}
		return result;
	}

	/**
	 * A null list, or a null entry in it, imposes nothing: with no regions every point passes.
	 */
	private static boolean inAll(List<AbstractMapFeature> features, PointState point, Options2 frame) {
		if (features != null)
			for (AbstractMapFeature feature : features)
				if (feature != null && !feature.containsPoint(point.getX(), point.getY(), point.getZ(), frame))
					return false;
		return true;
	}

	/**
	 * A null or empty exclusion list excludes nothing.
	 */
	private static boolean inNone(List<AbstractMapFeature> features, PointState point, Options2 frame) {
		if (features != null)
			for (AbstractMapFeature feature : features)
				if (feature != null && feature.containsPoint(point.getX(), point.getY(), point.getZ(), frame))
					return false;
		return true;
	}

	/** Adds a point; once the cell holds maxPoints points it counts further points without keeping them. */
	public synchronized void add(PointState point) {
		// The count and the list change together under the cell's lock. Seen grows even when the
		// point is dropped.
		seen++;
		// maxPoints <= 0 means no limit. With maxPoints 3 and five adds, 3 points are kept and
		// seen is 5.
		if (maxPoints <= 0 || points.size() < maxPoints)
			points.add(point);
	}

	public List<PointState> getPoints() {
		return points;
	}

	/** The number of points that fell into the cell (kept or not). */
	public int getPointCount() {
		return seen;
	}

	/** The weight of the cell in a region search: its point count. */
	public int getWeight() {
		return seen;
	}

	/** A cell takes part in region growing while it holds points. */
	public boolean isActive() {
		// A cell whose points were all dropped still counts as active, because seen counts them.
		return seen > 0;
	}

	public Map<Integer, Node5> getNeighbors() {
		return neighbors;
	}

	public void setNeighbors(Map<Integer, Node5> neighbors) {
		// The map is copied, so later changes to the caller's map do not reach the cell. Null
		// becomes an empty map.
		this.neighbors = neighbors == null ? Collections.emptyMap() : new HashMap<>(neighbors);
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public Object getAttributes() {
		return attributes;
	}

	public void setAttributes(Object attributes) {
		this.attributes = attributes;
	}

	/**
	 * The counts a region search tests: those set on the cell, else the statistics the graph computed for it
	 * ({@link Graph#computeStatistics(int)}: neighbour cells, points in the neighbourhood, its volume in cells).
	 */
	public IntTriple getData() {
		// Data set on the cell wins. Otherwise the statistics give a new triple on each call;
		// without either, the result is null.
		if (data == null && attributes instanceof CellStatistics statistics)
			return new IntTriple(statistics.neighborCount(), statistics.pointCount(), statistics.volume());
		return data;
	}

	public void setData(IntTriple data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "cell " + id + " (" + seen + " points)";
	}
}
