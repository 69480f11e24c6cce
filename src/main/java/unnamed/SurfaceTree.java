/*
 * Builds an octree over a model's vertices and cells and answers distance queries against it. The
 * constructor packs vertex coordinates into one flat xyz array at the precision the bounding box
 * reports. It then derives the tolerance and tree depth, files each selection into the tree as a
 * Cell, records which cells touch each vertex, and flags every node. nearestDistance reads the
 * packed points and the vertex-to-cell map, while computeDistances and sumWeights walk all cells
 * through forEachCell.
 */
package unnamed;

import annotations.NotNull;

import geom.DoublePoint3;
import geometry.Ray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.poi.openxml4j.exceptions.InvalidOperationException;

/**
 * Octree over the vertices and cells of a model.
 */
public class SurfaceTree implements Surface
{
	public static final double DEFAULT_SCALE = 1;
	public static final double EPSILON = 0.01f;
	/**
	 * The constructor stamps FLAG_SET on every node, and setRoot and sumWeights reset nodes to
	 * FLAG_NONE; sumWeights tests getFlag() against 1, which is FLAG_SET.
	 */
	public static final byte FLAG_NONE = 0;
	
	/** Used when checking for binary flags. */
	public static final byte FLAG_SET = 1;
	
	/** Root node. */
	private PlainSampler root;
	
	/** Node levels. */
	private Map<OctreeNode, Integer> nodeLevels;
	
	/** Coordinates of some of the points (cell corners) at different precision. */
	private Object points;
	
	/** {@link #points} precision. */
	private @NotNull PointPrecision precision;
	
	/** Tree depth. */
	private int depth;
	
	/** Cells for finding nearest distance to the model mesh, by cell index. */
	private Map<Integer, Cell> cellsById;
	
	/** Cells touching each point of {@link #points}. */
	private Map<Integer, List<Cell>> cellsByPoint;
	
	/** Automatically computed value. */
	private double tolerance;
	
	/** Node factory. */
	@NotNull
	private final Function<BoundingBox2, OctreeNode> nodeFactory;
	
	protected Campaign	observer;

	@Override
	public PlainSampler getRoot()
	{
		return this.root;
	}

	public int getDepth()
	{
		return this.depth;
	}
	
	public double getScale()
	{
		// Edge length of a node at the tree's depth: the root size divided by 2^(depth -
		// rootLevel). With root size 8, root level 0 and depth 3 this gives 8 / 8 = 1.
		return this.root.getSize() / Math.pow(2, this.depth - this.root.getLevel());
	}
	
	public void forEachCell(Consumer<Cell> c)
	{
		if (c == null) return;
		if (this.cellsById == null) return;
		
		this.cellsById.values()
				.forEach(c);
	}
	
	public int cellCount()
	{
		return this.cellsById.size();
	}

	@Override
	public double getTolerance()
	{
		return (double) this.tolerance;
	}
	
	{
		// Runs before the constructor body, so these defaults remain when the constructor returns
		// early. Precision NONE falls to the default branch of pointCount, so nearestDistance then
		// returns positive infinity.
		this.nodeLevels = new ConcurrentHashMap<>();

		this.precision = PointPrecision.NONE;
		this.cellsById = new ConcurrentHashMap<>();
		this.tolerance = 1;
		this.nodeFactory = PlainSampler.factory();
	}
	
	/**
	 * Builds the tree for the given model data.
	 * 
	 * @param h		Model data.
	 * @param delta	Size used for the extra margin and the tree depth.
	 */
	public SurfaceTree (final Input h, final double delta)
	{
		// Without model data or a valid box, the root stays null and no points or cells are
		// stored.
		if (h == null || !h.hasData()) // no model data
		{
			return;
		}
				
		final BoundingBox2 bw = new BoundingBox2();
		
		bw.addPoints(h.vertices);
		
		if (!BoundingBox2.isValid(bw))
		{
			return;
		}
		
		// The precision decides the array type of points; pointCount and nearestDistance switch on
		// the same field to cast it back.
		this.precision = bw.getPrecision();
		
		switch (this.precision)
		{
			case RANGE_DOUBLE:
			default:
				
				// Also taken for any precision not listed, including NONE. Vertex a occupies slots
				// 3a, 3a+1 and 3a+2, so vertex 2 sits at 6, 7 and 8.
				this.points = new double[h.vertices.length * 3];
				double[] dpoints = (double[])this.points;
				
				for (int a = 0; a < h.vertices.length; a++)
				{
					DoublePoint3 p = h.vertices[a];
					
					dpoints[(a * 3)    ] = (double) p.getX();
					dpoints[(a * 3) + 1] = (double) p.getY();
					dpoints[(a * 3) + 2] = (double) p.getZ();
				}
				
				break;
				
			case RANGE_FLOAT:
				
				this.points = new float[h.vertices.length * 3];
				float[] fpoints = (float[])this.points;
				
				for (int a = 0; a < h.vertices.length; a++)
				{
					DoublePoint3 p = h.vertices[a];
					
					fpoints[(a * 3)    ] = (float) p.getFloatX();
					fpoints[(a * 3) + 1] = (float) p.getFloatY();
					fpoints[(a * 3) + 2] = (float) p.getFloatZ();
				}
				
				break;
				
			case RANGE_SHORT:
				
				this.points = new short[h.vertices.length * 3];
				short[] spoints = (short[])this.points;
				
				// Fixed point with three decimals; nearestDistance multiplies by 0.001 to undo it.
				// The cast truncates toward zero, so 1.2345 is stored as 1234 and read back as
				// 1.234. Coordinates must lie within about ±32.767 to fit a short.
				float fact = 1000f;

				for (int a = 0; a < h.vertices.length; a++)
				{
					DoublePoint3 p = h.vertices[a];
					
					spoints[(a * 3)    ] = (short) (p.getFloatX() * fact);
					spoints[(a * 3) + 1] = (short) (p.getFloatY() * fact);
					spoints[(a * 3) + 2] = (short) (p.getFloatZ() * fact);
				}
				
				break;
		}
		
		// Starts at the extent plus 20 delta and then halves. With extent 100 and delta 1 the
		// start is 120; if MIN_SIZE were 10, it would go 60, 30, 15, 7.5 and stop after four
		// halvings. The cap of 15 halvings can leave it above MIN_SIZE for very large models.
		this.tolerance = bw.getExtent() + 20.0 * delta;
		
		int safety = 15;
		double minSize = Config.MIN_SIZE;
		
		int count = 0;
		
		// halve until below the minimum size, at most 15 times
		while (count < safety && this.tolerance >= minSize)
		{
			this.tolerance = this.tolerance / 2f;
			
			count++;
		}
		
		// The finer of half the tolerance and delta becomes the leaf size; depthFor turns it into
		// the number of levels below the root's size.
		double size = Math.min(this.tolerance / 2f, delta);
		
		BoundingBox2 rootBb = Surface.rootBounds(bw, this.tolerance);

		if (rootBb != null)
		{
			this.setRoot(this.createNode(rootBb));
		}
		
		this.depth = Surface.depthFor(size, this.root.getSize());
		
		// Every vertex gets an empty list up front, so the get(p).add below needs no null check.
		// This holds as long as each cell's point indices are below the vertex count.
		int count2 = this.pointCount();
		
		this.cellsByPoint = new HashMap<>();
		for (int a = 0; a < count2; a++)
		{
			this.cellsByPoint.put(a, new ArrayList<>());
		}
		
		// The index runs across all groups, so cell ids are dense from 0. Groups without
		// selections use no ids.
		int index = 0;
		
		for (ArrayHelper h2 : h.groups)
		{
			if (CollectionUtil.isEmpty(h2.selections)) continue;
			
			for (IdSelection t : h2.selections)
			{
				Cell cell = new Cell(t, h, index);
				
				this.addCell(cell, true);
				
				this.cellsById.put(index, cell);
				
				for (int p : cell.pointIndices)
				{
					this.cellsByPoint.get(p).add(cell);
				}
				
				index++;
			}
		}
		
		// Runs after all cells are filed, so every node created by addCell is flagged. sumWeights
		// later clears the flag on nodes that samples reach.
		this.root.forEachNode((node) -> {
			node.setFlag(FLAG_SET);
		});
	}
	
	/**
	 * Number of vertices, as array length / 3; any other precision yields 0.
	 */
	private int pointCount()
	{
		switch (this.precision)
		{
			case RANGE_DOUBLE:
				
				return ((double[]) this.points).length / 3;
				
			case RANGE_FLOAT:
				
				return ((float[]) this.points).length / 3;
				
			case RANGE_SHORT:
				
				return ((short[]) this.points).length / 3;
				
			default:
				return 0;
		}
	}

	/**
	 * Files the cell into the tree: the nodes down to the tree's depth whose boxes meet the cell's box; with create,
	 * the missing ones are made on the way.
	 */
	private void addCell(final Cell cell, final boolean create)
	{
		if (this.root != null)
		{
			this.addCell(this.root, cell.getBounds(), create);
		}
	}
	
	/**
	 * Recurses into each of the 8 octants whose box meets the cell's box, so a cell spanning
	 * several octants is filed in every matching branch. Recursion stops at depth, so the deepest
	 * nodes sit at that level. Missing children are skipped unless create is set.
	 */
	private void addCell(final OctreeNode node, final BoundingBox2 box, final boolean create)
	{
		int level = node.getLevel();
		
		if (level >= this.depth) return;
		
		for (int octant = 0; octant < 8; octant++)
		{
			BoundingBox2 childBox = Feed.octantBounds(node.getBounds(), octant);
			
			if (!childBox.intersects(box)) continue;
			
			OctreeNode child = node.getChild(octant);
			
			if (child == null)
			{
				if (!create) continue;
				
				child = this.createNode(childBox);
				node.setChild(octant, child);
				child.setParent(node);
				// Replaces the level 0 that createNode recorded for the child.
				this.nodeLevels.put(child, level + 1);
			}
			
			this.addCell(child, box, create);
		}
	}
	
	/**
	 * The nodes from the root down to the depth whose boxes hold the point (none when the root does not); the cell
	 * the point was sampled on is not read.
	 */
	private List<OctreeNode> findNodes(double x, double y, double z, int depth, Cell cell)
	{
		List<OctreeNode> path = new ArrayList<>();
		OctreeNode node = this.root;
		
		// Follows the one octant holding the point, root first. It stops when a child is missing,
		// when the point falls outside a box, or when depth is reached.
		while (node != null && node.getBounds().contains(x, y, z))
		{
			path.add(node);
			
			if (node.getLevel() >= depth) break;
			
			node = node.getChild(Feed.octantOf(x, y, z, node.getBounds()));
		}
		
		return path;
	}

	@Override
	public OctreeNode createNode(final BoundingBox2 bb)
	{
		OctreeNode node = this.nodeFactory.apply(bb);
		
		node.setSurface(this);
		// Every new node starts at level 0; addCell corrects the level for children it links.
		this.nodeLevels.put(node, 0);
		
		return node;
	}

	@Override
	public void setObserver(Campaign u)
	{
		this.observer = u;
	}
	
	@Override
	public Campaign getObserver()
	{
		return this.observer;
	}

	@Override
	public OctreeNode setRoot(OctreeNode node)
	{
		// The root may be set only once and must be a PlainSampler; otherwise an
		// InvalidOperationException is thrown with strings[5] as its message.
		if (this.root != null || !(node instanceof PlainSampler))
		{
			throw new InvalidOperationException(SurfaceTree.strings[5]);
		}
		
		this.root = (PlainSampler) node;
		this.root.setParent((OctreeNode) null);
		this.root.setState(FLAG_NONE);
		this.root.init();
		
		return this.root;
	}
	
	/**
	 * Find nearest distance from a point to the model. Signed distance.
	 *
	 * @param x Point x.
	 * @param y Point y.
	 * @param z Point z.
	 *
	 * @return Distance.
	 */
	public double nearestDistance(double x, double y, double z)
	{
		// Two phases: a brute-force scan over all packed points finds the nearest vertex, then
		// exact distances are computed only to the cells touching that vertex. The closest cell's
		// isFront gives a positive result, otherwise the result is negative.
		int count = this.pointCount();
		
		if (count < 3) // not enough vertices to form a triangle
		{
			return Double.POSITIVE_INFINITY;
		}
		
		double dist;
		double min = Double.POSITIVE_INFINITY;
		int nearPoint = -1;
		
		switch (this.precision)
		{
			case RANGE_DOUBLE:
				
				double[] dpoints = (double[]) this.points;
				
				for (int a = 0; a < count; a++)
				{
					double px = dpoints[(a * 3)];
					double py = dpoints[(a * 3) + 1];
					double pz = dpoints[(a * 3) + 2];
					
					dist = Distances.distance(px, py, pz, x, y, z);
					
					if (dist < min)
					{
						min = dist;
						nearPoint = a;
					}
				}
				
				break;
				
			case RANGE_FLOAT:
				
				float[] fpoints = (float[]) this.points;
				
				for (int a = 0; a < count; a++)
				{
					double px = fpoints[(a * 3)];
					double py = fpoints[(a * 3) + 1];
					double pz = fpoints[(a * 3) + 2];
					
					dist = Distances.distance(px, py, pz, x, y, z);
					
					if (dist < min)
					{
						min = dist;
						nearPoint = a;
					}
				}
				
				break;
				
			case RANGE_SHORT:
				
				short[] spoints = (short[]) this.points;
				
				float fact = 0.001f;

				for (int a = 0; a < count; a++)
				{
					// Undoes the factor 1000 applied when the shorts were packed.
					double px = spoints[(a * 3)    ] * fact;
					double py = spoints[(a * 3) + 1] * fact;
					double pz = spoints[(a * 3) + 2] * fact;
					
					dist = Distances.distance(px, py, pz, x, y, z);
					
					if (dist < min)
					{
						min = dist;
						nearPoint = a;
					}
				}
				
				break;
		}
		
		if (nearPoint == -1) // vertex not found
		{
			return Double.POSITIVE_INFINITY;
		}
		
		if (this.cellsByPoint == null || this.cellsByPoint.size() == 0)
		{
			return Double.POSITIVE_INFINITY;
		}
		
		List<Cell> triangles = this.cellsByPoint.get(nearPoint);
		
		if (CollectionUtil.isEmpty(triangles))
		{
			Log.logger.error(SurfaceTree.strings[1]);
			
			return Double.POSITIVE_INFINITY;
		}
		
		boolean negative = true;
		// The vertex distance only chose the vertex, so min restarts. Each distanceTo call
		// receives the best distance so far.
		min = Double.POSITIVE_INFINITY;
		
		for (Cell t : triangles)
		{
			dist = t.distanceTo(x, y, z, min);
			
			if (dist < min)
			{
				min = dist;
				negative = t.isFront(x, y, z);
			}
		}
		
		if (min == Double.POSITIVE_INFINITY)
		{
			return min;
		}
		else
		{
			return min * ((negative)? 1 : -1);
		}
	}
	
	/**
	 * Builds a distance grid for every active cell and counts the grid values.
	 * 
	 * @param ray			Transform; its inverse is passed on to the grids.
	 * @param campaign		Campaign.
	 * @param set			Settings.
	 * @param resolution	Grid resolution.
	 * @param delta			Threshold for the grid values.
	 * @param far			Distance passed on to the cells.
	 * @param worker		Progress reporting, may be null.
	 * @param progressScale	Share of the overall progress.
	 */
	public Settings3 computeDistances(final Ray ray, final Campaign campaign, SettingsBase set, final float resolution, final double delta, final double far, ProgressWorker worker, double progressScale)
	{
		// count1 tallies grid values below delta, count2 infinite values and count3 the rest. They
		// are returned under strings[2], [0] and [4], and the grids by cell id under strings[3].
		final Collector count1 = new Collector();
		final Collector count2 = new Collector();
		final Collector count3 = new Collector();
		
		int progress = (worker != null)? worker.progressValue() : 0;
		
		Collector processed = new Collector(0);
		Collector oldProgress = new Collector(0);
		
		HashMap<Integer, DistanceGrid> hints = new HashMap<>();
		Map<Integer, DistanceGrid> grids = new HashMap<>();
		
		Ray m = null;
		
		if (ray != null)
		{
			// collectTriangles receives the ray as given, and buildGrid receives the inverted
			// transform.
			m = new Ray(ray);
			m.invert();
		}
		
		final Ray mapped = m;
		
		this.forEachCell((cell) -> {
			ProgressPanel u = (worker != null)? worker.getReporter() : null;
			
			// A cell is skipped without building a grid whenever ProgressPanel.isActive reports
			// true for the reporter.
			if (ProgressPanel.isActive(u))
			{
				return;
			}
			
			if (!cell.isActive())
			{
				return;
			}
			
			// The grids map is shared by every cell's collectTriangles call and is cleared once
			// all cells are done.
			List<PointState> triangles = cell.collectTriangles(campaign, far, set, 0, ray, grids);
			
			if (CollectionUtil.isEmpty(triangles))
			{
				return;
			}
			
			DistanceGrid distances = cell.buildGrid(triangles, mapped, far, resolution);
			
			if (distances == null)
			{
				return;
			}
			
			hints.put(cell.getId(), distances);

			distances.setLevel(cell.getId());
			
			for (int a2 = 0, len2=distances.getWidth()*distances.getHeight(); a2 < len2; a2++)
			{
				float newFar = distances.valueAt(a2);
				
				if (newFar == Float.POSITIVE_INFINITY)
				{
					count2.increment();
				}
				else if (newFar < delta)
				{
					count1.increment();
				}
				else
				{
					count3.increment();
				}
			}

			processed.increment();
			
			// Share of processed cells over all cells, inactive ones included. 50 of 200 gives
			// 0.25, or 25%, and the report is start + 0.25 * progressScale, capped at 100. An
			// update is sent only when the whole percent changes.
			float percentPart = ((float) processed.getValue() / this.cellCount());
			int percent = (int) (percentPart * 100);
			
			if (percent == oldProgress.getValue()) return;
			
			oldProgress.setValue(percent);
			
			// report progress update
			if (worker != null)
			{
				worker.updateProgress((int) Math.min(progress + (percentPart * progressScale), 100));
			}
		});
		
		grids.clear();
		
		Settings3 map3 = new Settings3();
		
		map3.put(SurfaceTree.strings[2], count1.getValue());
		map3.put(SurfaceTree.strings[0], count2.getValue());
		map3.put(SurfaceTree.strings[4], count3.getValue());
		
		map3.put(SurfaceTree.strings[3], hints);
		
		return map3;
	}
	
	public long sumWeights()
	{
		if (this.root == null) return 0;
		
		Map<OctreeNode, OctreeNode> levels = new HashMap<>();
		
		// Maps each parent to a child whose flag is not 1 and links them with addChild. The map is
		// keyed by parent, so only the last such child visited per parent is kept.
		Consumer<OctreeNode> linker = (node) -> {
			if (node.getFlag() == 1) return;
			
			OctreeNode parent = node.getParent();
			
			if (parent == null) return;
			
			levels.put(parent, node);
		};
			
		this.root.visitNodes(linker);
		
		for (Map.Entry<OctreeNode, OctreeNode> entry : levels.entrySet())
		{
			entry.getKey().addChild(entry.getValue());
		}
		
		final double resolution = this.getScale();
		
		LongHolder value = new LongHolder(0L);
		
		// Samples each active cell at the leaf edge length and counts the samples that land inside
		// the root. Every node on a sample's path has its flag reset.
		this.forEachCell((cell) -> {
			if (!cell.isActive()) return;
			
			cell.forEachSample((p) -> {
				// findNodes does not read the cell argument.
				List<OctreeNode> visits = findNodes(p.x, p.y, p.z, this.depth, cell);
				
				if (CollectionUtil.isEmpty(visits)) return;
				
				value.setValue(value.getValue() + 1);
				
				for (OctreeNode v : visits)
				{
					v.setFlag(FLAG_NONE);
					v.updateFlag(FLAG_NONE, false, false);
				}
			}, (float) resolution);
		});
		
		return value.getValue();
	}
	
	private static final String[] strings;
	
	/**
	 * Fills the six message slots: each chunk's length comes from c or from the char that follows
	 * the previous chunk. Chunks in the first block decode with key 121 and those in the second
	 * with key 114.
	 */
	static
	{
		String[] s = new String[6];
		int i = 0;
		
		// first block, key 121
		String s1 = "";
		int j = s1.length();
		char c = '\022';
		int k = -1;
		
		while (!s1.isEmpty())
		{
			k++;
			s[i++] = decode(s1.substring(k, k + c), 121);
			k += c;
			
			if (k >= j)
			{
				break;
			}
			
			c = s1.charAt(k);
		}
		
		// second block, key 114
		s1 = "";
		j = s1.length();
		c = '\020';
		k = -1;
		
		while (!s1.isEmpty())
		{
			k++;
			s[i++] = decode(s1.substring(k, k + c), 114);
			k += c;
			
			if (k >= j)
			{
				break;
			}
			
			c = s1.charAt(k);
		}
		
		strings = s;
	}
	
	/**
	 * XORs each char with key ^ mask, where the mask cycles by position mod 7. Applying it twice
	 * with the same key restores the input, and the result is interned.
	 */
	private static String decode(String part, int key)
	{
		char ac[] = part.toCharArray();
		int i1 = 0;
		
		do
		{
			int mask;
			
			switch (i1 % 7)
			{
				case 0:
					mask = 0x69;
					break;

				case 1:
					mask = 0x71;
					break;

				case 2:
					mask = 0x4f;
					break;

				case 3:
					mask = 0x55;
					break;

				case 4:
					mask = 0x4d;
					break;

				case 5:
					mask = 0x11;
					break;

				default:
					mask = 0x2c;
					break;
			}
			
			ac[i1] = (char) (ac[i1] ^ (key ^ mask));
			i1++;
		}
		while (i1 < ac.length);
		
		return new String(ac).intern();
	}
}
