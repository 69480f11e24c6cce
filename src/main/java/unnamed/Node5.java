package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import geom.DoublePoint3;

/**
 * A cell of the spatial point graph ({@link Graph}): a cube of side cellSize whose minimum corner lies on
 * the grid, holding up to maxPoints points, its neighbours by direction, a group (connected region) index
 * and free attributes (statistics or an appearance).
 */
public class Node5 {
	private final String id;
	private final double[] corner;
	private final double cellSize;
	private final int maxPoints;
	private final List<PointState> points = new ArrayList<>();
	private Map<Integer, Node5> neighbors = Collections.emptyMap();
	private Object attributes;
	private IntTriple data;
	private int group = -1;
	private int seen;

	protected Node5(int maxPoints, double[] corner, double cellSize) {
		this.maxPoints = maxPoints;
		this.corner = corner.clone();
		this.cellSize = cellSize;
		this.id = keyFor(corner[0] + cellSize / 2, corner[1] + cellSize / 2, corner[2] + cellSize / 2, cellSize);
	}

	public static Node5 create(int maxPoints, double[] corner, double cellSize) {
		return new Node5(maxPoints, corner, cellSize);
	}

	// ---------------------------------------------------------------- grid arithmetic

	/** The grid coordinates (cell indices) of the cell that holds a point. */
	public static int[] gridCoordsFor(double x, double y, double z, double cellSize) {
		return new int[] { (int) Math.floor(x / cellSize), (int) Math.floor(y / cellSize),
				(int) Math.floor(z / cellSize) };
	}

	public static int[] gridCoordsFor(float x, float y, float z, double cellSize) {
		return gridCoordsFor((double) x, (double) y, (double) z, cellSize);
	}

	public static String gridKey(int i, int j, int k) {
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

	/** Adds a point; once the cell holds maxPoints points it counts further points without keeping them. */
	public synchronized void add(PointState point) {
		seen++;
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
		return seen > 0;
	}

	public Map<Integer, Node5> getNeighbors() {
		return neighbors;
	}

	public void setNeighbors(Map<Integer, Node5> neighbors) {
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

	public IntTriple getData() {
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
