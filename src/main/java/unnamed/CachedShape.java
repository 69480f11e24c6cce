/*
 * Lazily reads an octree node's point bytes from its file through the surface's reader, checks
 * them against a stored CRC32 value, and registers them with the cache budget so they can later be
 * released. Each view of the node is a ViewEntry kept per (selection, scene) pair, holding the
 * point shape and the optional box outline built from the loaded points. Recursive methods gather
 * nodes and points by clip volume, by ray or by depth, and pick the point nearest a ray, releasing
 * afterwards any node they had to load. setSurface and setSource must run before loading, scaling
 * or sizing, because the cell size, the point size and the reader come from them.
 */
package unnamed;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.GridPoint;
import geom.MutablePoint4;
import geom.Matrix4;

import annotations.NotNull;
import annotations.Nullable;

import app.render.Helpers;

import app.resource.ClBuffers;
import resource.CacheBacked;
import app.resource.CacheEvent;
import resource.ResourceKey;
import resource.ResourceSet;
import app.resource.StreamKind;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import lombok.SneakyThrows;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

/**
 * Subclass for octree nodes displayed in the 3D view. Manages node data loading and unloading.
 */
public class CachedShape extends OctreeNode implements Comparable<CachedShape>, PointSource, CacheBacked<ClBuffers> {
	/**
	 * Upper bound for pointOffset, which takes the smaller of the level-0 spacing and this value;
	 * a spacing of 0.2 gives 0.05.
	 */
	static final float MAX_DA_OFFSET = 0.05f;
	private static final boolean DEBUG_FLAG = false;

	/**
	 * Created or reset by getObservers with cacheLimit; onEvent dispatches to it directly, so
	 * getObservers has to run before the first event.
	 */
	@Nullable
	protected ResourceSet<ClBuffers> observers;
	/** the tree the node belongs to */
	private Surface surface;
	
	/**
	 * Capacity handed to the ResourceSet on creation and on every reset in getObservers.
	 */
	protected static int cacheLimit = 5000;

	/**
	 * setVersion puts the node in this state; verify only computes a checksum when the status is
	 * UNTESTED, and load only calls verify when the status is not NONE.
	 */
	public static final ChecksumStatus initialStatus = ChecksumStatus.UNTESTED;

	private static final boolean USE_ASYNC = true;
	private static final boolean USE_CACHE = true;
	public static final boolean ALLOW_REBUILD = false;
	
	/**
	 * Empty byte array constant.
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Box outline geometry by level, one color each.
	 */
	private static final Map<Integer, List<Geometry>> paletteByLevel;
	/**
	 * Line attributes for the node border lines.
	 */
	private static final LineAttributes lineAttributes;
	/**
	 * Assigned once in the static block: baseRadius 2.0, maxRadius 2.0 + 3.0 = 5.0.
	 */
	private static double baseRadius;
	private static double maxRadius;
	/**
	 * Static, so setScale writes one value shared by every node.
	 */
	private static double defaultScale;

	/**
	 * The class's simple name, given as name to each PointArray that query returns.
	 */
	public static String simpleName;

	/**
	 * Box width along x divided by the cell size, e.g. a 400-wide box with the default cell size
	 * of 200 gives 2.0; hitsByDepth skips nodes whose scale exceeds its range.
	 */
	private double scale;

	boolean dirty = false;

	/**
	 * setLevel and setCapacity keep capacity = level * point size: with 16-byte points, level 100
	 * gives 1600, and setCapacity(1610) gives level 100, since the division drops the remainder;
	 * getPointCount returns level.
	 */
	protected int level = 0;
	private int capacity = 0;
	/**
	 * Point count of this node and its descendants.
	 */
	protected long totalSize = 0;
	/**
	 * The data file; hasFile also needs it to exist on disk before iterator, spliterator or
	 * loadAsync will load.
	 */
	private Path file;
	/**
	 * Offset handed to readBytes with capacity; createRange spans timestamp to timestamp +
	 * capacity. Stays -1 when setTimestamp is given a negative value.
	 */
	private long timestamp = -1;

	/**
	 * Stored as returned by Sizer.bind; supplies the point size for getFactor, the color and
	 * intensity flags and the point readers, so it must be set before setLevel, setCapacity or any
	 * iteration.
	 */
	protected Sizer source;
	private RecordSet loader;
	/**
	 * refresh marks nodes at depth <= minLevel as invalidated so a normal invalidate keeps their
	 * data; minLevel and maxLevel also go to fileNameFor as recordLevel and viewLevel.
	 */
	private int minLevel = -1;
	private int maxLevel = -1;
	/**
	 * Sort mode; under spatial mode nodes are compared by their keys.
	 */
	private SortMode mode = SortMode.SPATIALLY;

	/**
	 * Per-point distance values of the node.
	 */
	@NotNull
	private NodeDistances values = new NodeDistances(this);

	/**
	 * Bounds collected from the node's points on the first query.
	 */
	private BoundingBox2 bounds;

	/**
	 * Set once the node has reached its minimum level; such nodes are not
	 * released by a normal invalidate.
	 */
	private boolean invalidated = false;

	/**
	 * Secondary sort key for nodes with equal keys.
	 */
	double sortKey = -1;

	/**
	 * Null until load reads it and again after clear; isLoaded and hasData only test it for null.
	 */
	private byte[] data;

	/**
	 * True while load is reading; getBytes polls it so that a second caller waits instead of
	 * starting another read.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);

	/**
	 * An enum value indicating the validity state of the node data, after
	 * loading and checksum verification.
	 */
	ChecksumStatus status = ChecksumStatus.NONE;

	/**
	 * rootTimer times each load and childTimer each query, both keyed by the node's level.
	 */
	private static SampleTimer rootTimer;
	private static SampleTimer childTimer;
	/**
	 * Wrapped instead of null data by iterator and spliterator, so an unloaded node yields no
	 * points.
	 */
	static final byte[] emptyData = new byte[0];

	/**
	 * Same twelve colors in the same order as paletteByLevel; colorFor cycles through it by depth.
	 */
	protected static final Color[] palette;

	/**
	 * Passed to fileNameFor as pointMode, which picks the FLAT name.
	 */
	private boolean prepared = false;

	/**
	 * One entry per (selection, scene) pair, matched by identity in replaceEntry and findEntry;
	 * the list is synchronized, and replaceEntry holds its lock for the whole search-and-replace.
	 */
	private List<ViewEntry> listeners = Collections.synchronizedList(new LinkedList<>());

	/**
	 * Expected CRC32 checksum of the node data.
	 */
	private int version;

	private static final int MODE_NONE = 0;
	private static final int MODE_PARTIAL = 1;
	private static final int MODE_FULL = 2;

	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;
	public static final int FLAG_FOUR = 4;

	public static final int KIND_ZERO = 0;
	public static final int KIND_ALT_ZERO = 0;
	public static final int KIND_OTHER_ZERO = 0;
	public static final int KIND_LAST_ZERO = 0;

	public static final int TYPE_FOUR = 4;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_FIVE = 5;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_SIX = 6;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_SEVEN = 7;

    /** Decrypted message strings. */
    private static final String[] strings;

    static {
        // Each part holds chunks prefixed by their length; every chunk is XOR-decoded with the part's key.
        String[] decoded = new String[25];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = 0x16;
        int position = -1;
        int key = 108;
        boolean secondPart = false;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] buffer = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each char of a chunk is XORed with the part key and one of seven values picked
                // by its index modulo 7.
                buffer[index] ^= key ^ ((index % 7 == 0) ? 0x3D :
                    (index % 7 == 1) ? 0x19 :
                    (index % 7 == 2) ? 0x3E :
                    (index % 7 == 3) ? 0x23 :
                    (index % 7 == 4) ? 0x29 :
                    (index % 7 == 5) ? 0x34 :
                    0x72);
                index++;
            } while (index < buffer.length);
            decoded[count++] = new String(buffer).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = 0x17;
            position = -1;
            key = 109;
            secondPart = true;
        }
        // Read by index wherever the class logs, names timers or builds file names.
        strings = decoded;

        // Keys 0 to 11, one outline geometry per color; buildBranchGroup uses key 0 for depths of
        // 12 or more.
        paletteByLevel = new HashMap<>();
        int paletteIndex = 0;
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.WHITE));
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.RED));
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.BLUE));
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.ORANGE));
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.CYAN));
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.GREEN));
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.LIGHT_GRAY));
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.MAGENTA));
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.DARK_GRAY));
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.PINK));
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.YELLOW));
        paletteByLevel.put(paletteIndex++, ShapeFactory.boxLines(1.0, Color.GRAY));
        // Shared by every Appearance that buildBranchGroup creates, so a change here affects all
        // outlines.
        lineAttributes = new LineAttributes();
        lineAttributes.setLineAntialiasingEnable(true);
        lineAttributes.setLineWidth(1.0f);
        baseRadius = 2.0;
        maxRadius = baseRadius + 3.0;
        defaultScale = 2.0;
        simpleName = CachedShape.class.getSimpleName();
        rootTimer = SampleTimer.create(strings[19], 1000, true);
        childTimer = SampleTimer.create(strings[13], 1000, true);
        palette = new Color[] { Color.WHITE, Color.RED, Color.BLUE, Color.ORANGE, Color.CYAN,
                Color.GREEN, Color.LIGHT_GRAY, Color.MAGENTA, Color.DARK_GRAY,
                Color.PINK, Color.YELLOW, Color.GRAY };
    }

	@Override
	public double getScale() {
		return scale;
	}

	/** Where the node's box lies: its lowest corner (x, y, z). */
	public double[] getOffsets() {
		// Needs bounds, which is only set on the first query; before that this throws a
		// NullPointerException.
		DoublePoint3 origin = bounds.getOrigin();
		return new double[] { origin.x, origin.y, origin.z };
	}

	@Override
	public BoundingBox2 getWorldBounds(boolean useWorldTransform) {
		// With the world transform requested and valid point bounds, returns the bounds gathered
		// from the points, else the tree box; an extent above 5000 is logged but still returned.
		if (useWorldTransform && BoundingBox2.isValid(bounds)) {
			if (bounds.getMaxExtent() > 5000.0) {
				Log.logger.warn(strings[0] + getKey() + strings[17] + CollectionUtil.format(getOffsets(), 3) + strings[3] + bounds.getMaxExtent());
			}
			return bounds;
		}
		return super.getBounds();
	}

	public void setLevel(int level) {
		this.level = level;
		// getFactor reads the source, so setSource must come first.
		capacity = level * getFactor();
	}

	public int getLevel() {
		return level;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
		// Integer division: capacity 1610 with 16-byte points leaves level 100 and capacity 1610.
		this.level = capacity / getFactor();
	}

	public int getCapacity() {
		return capacity;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setFile(Path file) {
		this.file = file;
	}

	public Path getFile() {
		return file;
	}

	public boolean setTimestamp(long timestamp) {
		// A negative value is stored as -1 and reported by false, which makes restore skip
		// setCapacity.
		if (timestamp < 0) {
			this.timestamp = -1;
			Log.logger.error(strings[8] + getName() + strings[24]);
			return false;
		}
		this.timestamp = timestamp;
		return true;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setSource(Sizer source) {
		// The bound copy from Sizer.bind is stored, not the argument itself.
		this.source = source.bind(this);
	}

	public Sizer getSource() {
		return source;
	}

	public RecordSet getLoader() {
		return loader;
	}

	public int getFactor() {
		// Bytes per point, used as the step through raw data in countHits and as the
		// level/capacity factor.
		return source.getPointSize();
	}

	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
	}

	public int getTreeDepth() {
		// Casts the surface, so it throws a ClassCastException for surfaces that are not
		// ConverterBase.
		return ((ConverterBase) getSurface()).getTreeDepth();
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public void setMode(SortMode mode) {
		this.mode = mode;
	}

	public SortMode getMode() {
		return mode;
	}

	public boolean isReady() {
		if (!values.hasDistances()) {
			return false;
		}
		return true;
	}

	@Deprecated
	public synchronized float[] getValues() {
		return values.distances();
	}

	public int getCellSize() {
		// Falls back to 200 while the surface is unset or not a ConverterBase, as in the box
		// constructor.
		return getSurface() instanceof ConverterBase ? ((ConverterBase) getSurface()).getCellSize() : 200;
	}

	public void setValues(float[] distances, ColorRamp config) {
		// Wraps the values and ramp in a new handle so that setHandle notifies the views.
		setHandle(new NodeDistances(this, distances, config));
	}

	public synchronized void setHandle(NodeDistances h) {

		// The old count is read before the swap; notification is skipped only when both old and
		// new handles are empty, so going from 5 values to 0 still updates every view.
		int oldLength = values.count();
		if (h == null) {
			// A null handle resets the node to an empty NodeDistances rather than storing null,
			// keeping values non-null.
			h = new NodeDistances(this, null /* distances */, null /* config */); // return to initial state
		}
		this.values = h;
		if (values.count() == 0 && oldLength == 0) {
			return;
		}

		notifyViewers(h);
	}

	private void notifyViewers(NodeDistances values) {

		// Iterates the synchronized list without holding its lock, unlike replaceEntry.
		for (ViewEntry listener : listeners) {
			notifyViewer(listener, values);
		}
	}

	private void notifyViewer(ViewEntry listener, NodeDistances values) {
		// The shape learns whether the given values are non-empty and their color ramp; the point
		// array gets this node's current values when ready, else a fresh empty set.
		if (listener.shape != null) {
			listener.shape.setDistances(!values.isEmpty(), values.config());
		}
		if (listener.points != null) {
			listener.points.loadAttributes(isReady() ? this.values : new NodeDistances(this));
		}
	}

	public void setInvalidated(boolean invalidated) {
		this.invalidated = invalidated;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	private boolean hasData() {
		if (data != null) {
			return true;
		}
		return false;
	}

	public boolean isLoading() {
		return loading.get();
	}

	protected CachedShape(BoundingBox2 box) {
		super(box);
		// getBounds gives the tree box; with no surface yet the cell size is 200, and setSurface
		// recomputes scale later.
		scale = getBounds().getSizeX() / getCellSize();
	}

	public CachedShape(CachedShape parent) {
		super(parent);
		// Only scale and sort mode are inherited; level, file, source and data start at their
		// defaults.
		scale = parent.scale;
		mode = parent.mode;
	}

	@Override
	public CachedShape getParent() {
		return (CachedShape) super.getParent();
	}

	/** The octant (0..7) this node takes in its parent. */
	private byte octant;

	void setOctant(byte octant) {
		this.octant = octant;
	}

	/**
	 * The node's key: its depth in the high 32 bits, the octants on its path from the root (three bits each) in the low
	 * bits; under spatial sort mode nodes are compared by it.
	 */
	public long getKey() {
		CachedShape parent = getParent();
		// The parent's key is masked to its low 32 bits, shifted by three and given this octant.
		// Root: key 0. Octant 5 at depth 1: (1 << 32) | 5. Octant 2 below it at depth 2: (5 << 3 |
		// 2) = 42, so (2 << 32) | 42. Past ten levels the earliest octants' bits are shifted out
		// of the low word.
		long path = parent == null ? 0 : ((parent.getKey() & 0xFFFFFFFFL) << 3 | octant) & 0xFFFFFFFFL;
		return (long) getDepth() << 32 | path;
	}

	/** Whether the node is shown: some view holds an entry of its points. */
	public boolean isVisible() {
		// A node counts as shown once any view holds an entry for it, whether or not that entry
		// has a point shape.
		return !listeners.isEmpty();
	}

	/** Runs action on each child node present. */
	void forEachChild(java.util.function.Consumer<? super OctreeNode> action) {
		// Children may hold null slots for empty octants; those are passed over.
		if (children != null) {
			for (OctreeNode child : children) {
				if (child != null) {
					action.accept(child);
				}
			}
		}
	}

	@Override
	public CachedShape getChild(int octant) {
		return (CachedShape) super.getChild(octant);
	}

	/*
	 * Builds the node's file name from its name and the name format.
	 */
	@Deprecated
	public static String fileNameFor(int capacity, String catalog, NameFormat nameFormat, int recordLevel, int viewLevel, boolean pointMode) {
		// Cases: capacity <= recordLevel gives the first char of catalog, plus a suffix unless
		// FLAT; FLAT gives a fixed name in point mode, else catalog. VERTICALLY keeps a prefix of
		// recordLevel + (capacity - recordLevel) / viewLevel * viewLevel + 1 chars, e.g. 2 + (5 /
		// 3) * 3 + 1 = 6 for recordLevel 2, viewLevel 3, capacity 7. Any other format gives an
		// empty name.
		String filename = "";
		if (capacity <= recordLevel) {
			filename += catalog.substring(0, 1);
			if (nameFormat == NameFormat.FLAT) {
				return filename;
			}
			filename += strings[5];
			return filename;
		}
		if (NameFormat.FLAT == nameFormat) {
			filename = pointMode ? strings[20] : catalog;
			return filename;
		}
		if (NameFormat.VERTICALLY == nameFormat) {
			filename = catalog.substring(0, recordLevel + (capacity - recordLevel) / viewLevel * viewLevel + 1) + strings[4];
			return filename;
		}
		if (NameFormat.HORIZONTALLY == nameFormat) {
			// The digit after the prefix is rounded down to a multiple of viewLevel, e.g. 7 with
			// viewLevel 3 gives 6; a viewLevel of 0 throws an ArithmeticException.
			int bitOffset = Integer.parseInt(catalog.substring(recordLevel + 1, recordLevel + 2)) / viewLevel * viewLevel;
			filename = catalog.substring(0, recordLevel + 1) + bitOffset +strings[4];
		}
		return filename;
	}

	public static DoubleSummaryStatistics getRootStats() {
		return rootTimer.summarize();
	}

	public static DoubleSummaryStatistics getChildStats() {
		return childTimer.summarize();
	}

	public synchronized void refresh() {
		// getBytes returns existing data at once, so refreshing a loaded node costs nothing; with
		// the default minLevel of -1 no node of depth 0 or more is marked invalidated.
		data = getBytes();
		if (getDepth() <= minLevel) {
			invalidated = true;
		}
	}

	/**
	 * Waits for a running load to finish, then returns the data; loads it
	 * when no load is running or the wait failed.
	 */
	@SneakyThrows
	public byte[] getBytes() {
		// With no read running, loads directly; otherwise polls the flag every 10 ms.
		if (!isLoading()) {
			return load();
		}
		boolean done = false;
		boolean finished = false;
		int millisWaited = 0;
		int waitStep = 10;
		int maxWaitMillis = 5000;
		while (!done) {
			try {
				Thread.sleep(waitStep);
				millisWaited += waitStep;
			} catch (InterruptedException e) {
				Log.logger.error(Log.stackTraceOf(e));
				// After an interrupt the loop ends at the end of this pass; if the read is still
				// running, the method reads again itself.
				done = true;
			}
			if (!isLoading()) {
				finished = true;
				break;
			}
			// Gives up after more than 5000 ms, about 500 sleeps, and falls through to its own
			// load.
			if (millisWaited > maxWaitMillis) {
				Log.logger.error(strings[12]);
				break;
			}
		}
		// Only a read seen finishing returns the shared data; a timeout or interrupt calls load.
		return finished ? data : load();
	}

	@SneakyThrows
	private byte[] load() {
		// Loaded data is returned unread, so repeated calls never touch the file.
		if (data != null) {
			return data;
		}
		// Reached only with data null, so a node whose checksum failed yields null and is never
		// read again.
		if (status == ChecksumStatus.FAILED) {
			return data;
		}
		loading.set(true);
		try (TimingScope t = rootTimer.beginWith(level)) {
			PerfTimer timer = null;
			if (FeatureFlags.enabled) {
				timer = new PerfTimer();
			}
			// Reads capacity bytes from the node's file, with timestamp giving the position.
			data = ((ConverterBase) getSurface()).readBytes(getFile(), getCapacity(), timestamp);

			if (FeatureFlags.enabled && timer != null) {
				int millisLimit = 100;
				if (timer.elapsedMillis() > millisLimit) {
					Log.logger.debug(strings[23] + getName() + strings[11] + timer.elapsedMillis() + strings[7] + millisLimit + "");
				}
			}
			// The budget, when present, tracks loaded nodes; release later queues them back to it.
			CacheBudget briefcase = CacheBudget.getInstance();
			if (briefcase != null) {
				briefcase.addItem(this);
			}
		}

		// Status NONE means setVersion was never called, so there is nothing to check; a failed
		// check calls invalidate, which keeps nodes marked invalidated.
		if (status != ChecksumStatus.NONE) {
			if (verify() == ChecksumStatus.FAILED) {
				invalidate();
			}
		}
		loading.set(false);
		return data;
	}

	@SneakyThrows
	private synchronized PointArray query(Predicate<CloudPoint> containsPoint, Function<CloudPoint, CloudPoint> transform, int maxPointCount) {
		// Synchronized with refresh, so the data cannot be swapped between the load and the stream
		// below.
		if (!hasData()) {
			refresh();
		}
		try (TimingScope t = childTimer.beginWith(level)) {
			boolean coloredFlag = getSource().hasColor();
			boolean sizedFlag = getSource().hasIntensity();

			Stream<CloudPoint> points = stream(1, false);

			// The bounds are collected from the points on the first query.
			if (bounds == null) {
				bounds = new BoundingBox2();
				points = points.peek(point -> bounds.include(point.getPoint3d()));
			}
			PointArray shapeArray = buildPointArray(points, (int) getPointCount(), new float[0], coloredFlag, sizedFlag, containsPoint, transform, maxPointCount);

			if (BoundingBox2.isValid(bounds)) {
				bounds.setResolution(scale);
			}
			// An array without vertices yields null, which addPoints and updateEntry treat as
			// nothing to show.
			if (shapeArray == null || shapeArray.vertexCount == 0) {
				return null;
			}
			// Resending the current values makes every view pick up attributes for the points just
			// built.
			setHandle(values);
			shapeArray.setName(simpleName);
			return shapeArray;
		} 
	}

	private static PointArray buildPointArray(Stream<CloudPoint> pointStream, int pointCount, float[] clearColor, boolean hasColor, boolean hasIntensity, Predicate<CloudPoint> optPredicate, Function<CloudPoint, CloudPoint> transform, int maxPoints) {
		// The filter goes first, so the predicate tests raw points and the transform runs only on
		// those it keeps; an array that is not valid gives null.
		if (optPredicate != null) {
			pointStream = pointStream.filter(optPredicate);
		}
		if (transform != null) {
			pointStream = pointStream.map(transform);
		}
		PointArray pointArray = new PointArray(pointStream, pointCount, clearColor, hasColor, hasIntensity, maxPoints);
		if (pointArray.isValid()) {
			return pointArray;
		}
		return null;
	}

	public Iterator<CloudPoint> pointIterator() {
		return iterator(1);
	}

	/**
	 * Returns the path of the node's data file below the given base path.
	 */
	@Deprecated
	public Path resolveFile(Path unloadedBasePath) {
		// Surfaces other than ConverterBase give null; SIZE_LIMIT uses the base path itself as the
		// file.
		if (!(getSurface() instanceof ConverterBase)) {
			return null;
		}
		ConverterBase adapter = (ConverterBase) getSurface();
		if (adapter.getNameFormat() == NameFormat.SIZE_LIMIT) {
			return unloadedBasePath.toAbsolutePath();
		}
		return unloadedBasePath.resolve(fileNameFor(getDepth(), getName(), adapter.getNameFormat(), minLevel, maxLevel, prepared) + adapter.getOutputType().getFormat().getExtension());
	}

	private BranchGroup buildBranchGroup() {
		Appearance appearance = new Appearance();
		appearance.setLineAttributes(lineAttributes);

		Shape3D xleaf = new Shape3D();
		// Depths 0 to 11 pick their own color; any deeper node falls back to the white outline of
		// key 0.
		List<Geometry> palette = paletteByLevel.get(getDepth() < paletteByLevel.size() ? getDepth() : 0);
		ShapeFactory.addAll(xleaf, palette);
		xleaf.setAppearance(appearance);

		Transform3D xform = new Transform3D();
		BoundingBox2 bounds = getWorldBounds(true);
		// The outline built at size 1.0 is scaled by the box's size on each axis and moved to its
		// center.
		xform.setTranslation(new DoubleVector3(bounds.getCenter()));
		xform.setScale(new DoubleVector3(bounds.getSizeX(), bounds.getSizeY(), bounds.getSizeZ()));

		TransformGroup xgroup = new TransformGroup();
		xgroup.setTransform(xform);
		xgroup.addChild(xleaf);

		BranchGroup leaf = new BranchGroup();
		leaf.setCapability(17);
		leaf.addChild(xgroup);
		return leaf;
	}

	public Surface getSurface() {
		return surface;
	}

	/** @return the campaign of the node's tree */
	public Campaign getCampaign() {
		return surface != null ? surface.getObserver() : null;
	}

	public void setSurface(Surface surface) {
		// getWorldBounds(false) returns the tree box, so scale is recomputed with the new
		// surface's cell size, and the surface is pushed down to every child.
		this.surface = surface;
		BoundingBox2 octBounds = getWorldBounds(false);
		scale = octBounds.getSizeX() / getCellSize();

		for (int i = 0; i < 8; i++) {
			if (getChild(i) != null) {
				getChild(i).setSurface(getSurface());
			}
		}
	}

	/**
	 * Loads this node's data if its depth is at most the given depth.
	 */
	public void touch(int factor) {
		// Loads only nodes no deeper than the given depth, e.g. factor 2 loads depths 0, 1 and 2.
		if (getDepth() <= factor) {
			refresh();
		}
	}

	public void touchAll(int factor) {
		// Visits the whole subtree; deep children are walked but not loaded.
		touch(factor);
		for (int i = 0; i < 8; i++) {
			if (getChild(i) != null) {
				getChild(i).touchAll(factor);
			}
		}
	}

	protected long addPoints(Item3 k, Scene p, StatsRecorder driver, Containment recursionType, short sourceIndex, boolean coloredFlag, int maxPoints) {
		long addedSize = 0;
		// The POINTS_FLAG bit asks for a point shape and the BOUNDS_FLAG bit for a box outline;
		// both may be set.
		int kind = driver.getFlags();

		boolean intensityFlag = (kind & ConverterBase.POINTS_FLAG) != 0;
		boolean colorFlag = (kind & ConverterBase.BOUNDS_FLAG) != 0;
		PointShape xleaf = null;
		BranchGroup leaf = null;

		// Only a partly contained node filters its points by the selection; an included one shows
		// all of them.
		Predicate<CloudPoint> containsPoint = recursionType == Containment.PARTIALLY ? k.predicateFor(this) : null;
		PointArray pointArray = null;
		synchronized (this) {
			refresh();

			if (intensityFlag) {
				if (!hasData()) {
					// Without data the method returns 0 before an entry is made, so no view entry
					// is added or replaced.
					Log.logger.error(strings[18] + getKey());
					return addedSize;
				}
				pointArray = query(containsPoint, ((ConverterBase) getSurface()).getPointTransform(), maxPoints);
				if (pointArray != null) {
					ConverterBase adapter = (ConverterBase) getSurface();
					xleaf = new PointShape(pointArray, p.getView().isActive());
					xleaf.setUserData(this);
					xleaf.setDistances(isReady(), values.config());
					xleaf.applyStyle(driver.getStyle());
					float intensityBias = pointOffset();
					xleaf.setPointParameters(p.getPointScale(), (float) p.getMinPointSize(), (float) p.getMaxPointSize(), (float) adapter.getSpacing(adapter.getSpacingLevel()),
							intensityBias, (int) driver.getLimit());

					// addedSize counts vertices plus 8 for an outline: 1200 points with an outline
					// report 1208.
					addedSize += pointArray.vertexCount;
				}
			}
			if (colorFlag) {
				leaf = buildBranchGroup();
				leaf.setUserData(getName());
				addedSize += 8L;
			}
		}
		boolean orthoMode = getSource().hasColor();
		if (xleaf != null) {
			// Color and blending need both a colored source and the caller's request.
			xleaf.enableColor(orthoMode && coloredFlag);
			xleaf.enableColorBlend(orthoMode && coloredFlag);
		}
		ViewEntry listener = new ViewEntry(this, p, k, pointArray, xleaf, leaf,
				recursionType, sourceIndex);

		// The new entry replaces the old one in the list before the old one is detached, then the
		// new one is attached to the scene link.
		ViewEntry oldEntry = replaceEntry(k, p, listener, values);
		SceneLink perms = p.linkFor(k, getCampaign());

		if (oldEntry != null) {
			oldEntry.detach(perms);
		}
		listener.attach(perms);

		return addedSize;
	}

	private ViewEntry replaceEntry(Item3 k, Scene sourceKey, ViewEntry newListener, NodeDistances values) {
		ViewEntry entry = null;
		synchronized (listeners) {
			for (ListIterator<ViewEntry> it = listeners.listIterator(); it.hasNext();) {
				ViewEntry current = it.next();
				// Selection and scene are matched by identity, so equal but distinct keys count as
				// different entries.
				if (current.scene == sourceKey && current.key == k) {
					entry = current;
					// A null newListener removes the match; a non-null one replaces it in place,
					// keeping its position.
					if (newListener != null) {
						it.set(newListener);
						break;
					}
					it.remove();
					break;
				}
			}
			// No match: the new entry is appended.
			if (entry == null && newListener != null) {
				listeners.add(newListener);
			}
			if (newListener != null && values != null) {
				// The new entry gets the current values while the list lock is still held.
				notifyViewer(newListener, values);
			}
			return entry;
		}
	}

	public void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

	public void setVersion(int version) {
		// Resets the status to UNTESTED, so the next load checks the new value.
		status = initialStatus;
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public ChecksumStatus verify() {
		// Only runs once per UNTESTED state; later calls return the stored PASSED or FAILED
		// without recomputing.
		if (data != null && status == ChecksumStatus.UNTESTED) {
			int computedHash = checksum(data);
			if (computedHash == getVersion()) {
				status = ChecksumStatus.PASSED;
			} else {
				status = ChecksumStatus.FAILED;
				Log.logger.error(strings[2] + getName() + strings[21] + computedHash + "" + getVersion());
			}
		}
		return status;
	}

	public static int checksum(byte[] bytes) {
		Checksum checksum = new CRC32();
		checksum.update(bytes, 0, bytes.length);
		// The cast keeps the low 32 bits, so a CRC of 0xFFFFFFFF is -1 and matches a version of
		// -1.
		return (int) checksum.getValue();
	}

	/**
	 * Returns the grid location of the node from its key and the scene id.
	 */
	private static GridPoint gridOf(CachedShape node, Scene p) {
		return new GridPoint((int) (node.getKey() >> 32 & 0xFFFF),
				(int) (node.getKey() & 0xFFFF), p.getId());
	}

	// visits this node and its descendants (depth first, or level by level) until the visitor returns false
	public void traverse(final Strategy strategy, final Predicate<Object> visitor)
	{
		traverse(strategy, visitor, new TraversalContext(), true);
	}

	// visits this node and its descendants depth first; a node the visitor returns false for has its subtree skipped
	public void traverse(final Predicate<CachedShape> visitor)
	{
		traverse(Strategy.DEPTH_FIRST, visitor, null, false);
	}

	// the same walk as one step of a larger one (context); stopAtReject false: a node the visitor returns false for
	// only has its subtree skipped, the walk goes on
	public void traverse(final Strategy strategy, final Predicate<Object> visitor, final TraversalContext context,
			final boolean stopAtReject)
	{
		// Depth first takes from the back and queues children in reverse: children a, b, c are
		// queued c, b, a, so a is taken next; breadth first takes from the front in queue order.
		final java.util.Deque<OctreeNode> todo = new java.util.ArrayDeque<>();
		todo.add(this);
		while(!todo.isEmpty()) {
			final OctreeNode node = strategy == Strategy.DEPTH_FIRST ? todo.pollLast() : todo.pollFirst();
			if(!visitor.test(node)) {
				if(stopAtReject)
					return;
				continue;
			}
			if(node.children == null)
				continue;
			for(int i = 0; i < node.children.size(); i++) { // an octant without a child is passed over
				final OctreeNode child = node.children.get(strategy == Strategy.DEPTH_FIRST ? node.children.size() - 1 - i : i);
				if(child != null)
					todo.addLast(child);
			}
		}
	}

	// visits this node and its descendants whose depth lies in levels (the nodes above are passed through); a
	// node the visitor returns false for has its subtree skipped (or ends the walk with stopAtReject)
	public void traverse(final Strategy strategy, final Predicate<CachedShape> visitor, final IntRange levels,
			final boolean stopAtReject)
	{
		// Nodes that are not CachedShape and nodes deeper than the range are rejected; nodes above
		// the range pass without reaching the visitor, so their subtrees are still walked.
		traverse(strategy == null ? Strategy.DEPTH_FIRST : strategy, node -> {
			if(!(node instanceof CachedShape shape))
				return false;
			if(levels != null && shape.getDepth() > levels.getMax())
				return false;
			return levels != null && shape.getDepth() < levels.getMin() || visitor.test(shape);
		}, new TraversalContext(), stopAtReject);
	}

	/** The node's points, each made by the factory from the point's position and its index in the node. */
	public <T> List<T> getPoints(final Function<? super SurfacePoint, T> factory)
	{
		final List<T> points = new ArrayList<>();
		// Indices count points in iteration order, starting at 0.
		int index = 0;
		for(final CloudPoint point : this)
			points.add(factory.apply(new SurfacePoint(point.getPosition(), index++)));
		return points;
	}

	public synchronized void rebuild() {
		// release(true) returns true, so every node in the subtree is visited and released by
		// force, including invalidated ones.
		traverse(Strategy.DEPTH_FIRST, node -> release(true), new TraversalContext(), false);
	}

	public synchronized boolean invalidate() {
		return release(false);
	}

	/**
	 * Releases the node data through the cache budget, or clears it directly.
	 * Without force, nodes marked invalidated are kept.
	 */
	public boolean release(boolean force) {
		// Without force, nodes at or above minLevel stay loaded.
		if (!force && invalidated) {
			return false;
		}
		CacheBudget briefcase = CacheBudget.getInstance();
		if (briefcase != null) {
			// The budget is handed the node with the force flag; without a budget the data is
			// dropped at once.
			briefcase.queueItem(this, force);
		} else {
			clear();
		}
		return true;
	}

	public synchronized void clear() {
		data = null;
	}

	public long remove(Item3 k, Scene p) {
		long elidedPointSize = 0;
		// A null replacement removes the entry and returns it.
		ViewEntry entry = replaceEntry(k, p, null, null);
		if (entry != null) {
			if (entry.shape != null) {
				entry.shape.detach();
				entry.shape.dispose();
				// Mirrors addPoints: the shape's level plus 8 for an outline.
				elidedPointSize += entry.shape.getLevel();
			}
			if (entry.boundsGroup != null) {
				entry.boundsGroup.detach();
				elidedPointSize += 8;
			}
		}
		// Once no view remains, the data is released unless the node is marked invalidated.
		if (listeners.isEmpty()) {
			invalidate();
		}
		return elidedPointSize;
	}

	public void setScale(float newScale) {
		defaultScale = newScale;
		for (int i = 0; i < 8; i++) {
			if (getChild(i) != null) {
				getChild(i).setScale(newScale);
			}
		}
	}

	public double distanceTo(double x, double y, double z) {
		// Distance from the box's center less its radius, never below 0: radius 5 and a point 10
		// from the center gives 5; any point inside the sphere gives 0.
		BoundingBox2 bbox = getWorldBounds(true);
		DoublePoint3 c = bbox.getCenter();
		return Math.max(Distances.distance(c.x, c.y, c.z, x, y, z) - bbox.getRadius(), 0);
	}

	public void collectWithin(List<ClipVolume> splitShapes, NodeCollection result,
			float maxDepth, int maxSize, int minSize) {
		// maxSize and minSize are depths and maxDepth is the box margin: subtrees below maxSize or
		// outside every volume are skipped, and nodes shallower than minSize are walked but not
		// added.
		if (getDepth() > maxSize) {
			return;
		}
		if (!intersectsAny(splitShapes, maxDepth, true /* exclusive */)) {
			return;
		}
		if (getDepth() >= minSize) {
			result.getNodes().add(this);
		}
		for (int i = 0; i < 8; i++) {
			if (getChild(i) != null) {
				getChild(i).collectWithin(splitShapes, result, maxDepth, maxSize, minSize);
			}
		}
	}

	public boolean intersectsAny(List<ClipVolume> shapes, float margin, boolean addParentMargin) {
		// Stops at the first volume that meets the node.
		for (ClipVolume parent : shapes) {
			if (intersects(parent, margin, addParentMargin)) {
				return true;
			}
		}
		return false;
	}

	public boolean intersects(ClipVolume parent, float margin, boolean addParentMargin) {
		Campaign transform = getCampaign();
		// The world box is grown by margin before testing, so near misses within the margin count.
		BoundingBox2 bbox = getWorldBounds(true).expand(margin);

		if (addParentMargin && parent.intersects(bbox, transform)) {
			return true;
		}
		if (parent.intersects(bbox, transform)) {
			return true;
		}
		return false;
	}

	public int countHits(ClipVolume xpart) {
		VolumeShape xshape = xpart.getShape();
		if (xshape == null) {
			return 0;
		}
		int countedHits = 0;
		// Loads the data if needed; records are read at each multiple of the point size, e.g. 3200
		// bytes of 16-byte points give 200 records.
		byte[] data = getBytes();
		if (data == null) {
			return 0;
		}
		int pointSize = getFactor();
		Campaign transform = getCampaign();
		for (int i = 0; i < data.length; i += pointSize) {
			MutablePoint4 coords = ColoredPoint.readEntry(data, i);
			if (xshape.contains(new DoublePoint3(coords.x, coords.y, coords.z), transform)) {
				countedHits++;
			}
		}
		return countedHits;
	}

	public int countHitsRecursive(ClipVolume xpart) {
		int countedHits = countHits(xpart);
		for (int i = 0; i < 8; i++) {
			if (getChild(i) != null) {
				countedHits += getChild(i).countHitsRecursive(xpart);
			}
		}
		return countedHits;
	}

	public static Color colorFor(int depth) {
		// Negative depths get the first color; others cycle, so depth 13 gives RED.
		if (depth < 0) {
			return palette[0];
		}
		return palette[depth % palette.length];
	}

	@Override
	public Iterator<CloudPoint> iterator(int factor) {
		// Loads only when the file exists; otherwise the empty array yields no points.
		if (!isLoaded() && hasFile()) {
			refresh();
		}
		byte[] bytes = data == null ? emptyData : data;
		return getSource().iterator(factor, ByteBuffer.wrap(bytes));
	}

	@Override
	public Spliterator<CloudPoint> spliterator() {
		if (!isLoaded() && hasFile()) {
			refresh();
		}
		byte[] bytes = data == null ? emptyData : data;
		return getSource().getReader().spliterator(ByteBuffer.wrap(bytes));
	}

	@Override
	public long getPointCount() {
		// The point count is the level field, not the number of loaded records.
		return level;
	}

	@Override
	public boolean isLoaded() {
		if (data != null) {
			return true;
		}
		return false;
	}

	public DoublePoint3 getCenter(boolean scene) {
		return getWorldBounds(scene).getCenter();
	}

	@Override
	public boolean hasFile() {
		if (file == null || !file.toFile().exists()) {
			return false;
		}
		return true;
	}

	@Override
	public CompletableFuture<Boolean> loadAsync() {
		if (!isLoaded() && hasFile()) {
			// The refresh runs on the common pool; the future then reports whether data is
			// present.
			return CompletableFuture.runAsync(this::refresh)
					.thenApplyAsync(c -> isLoaded());
		}
		return CompletableFuture.completedFuture(isLoaded());
	}

	@Override
	public int compareTo(CachedShape other) {
		// Under spatial mode a larger key sorts first, since other's key is compared to this one:
		// depth-1 keys with octants 5 and 2 put 5 first. Equal keys order by ascending sortKey;
		// other modes always return -1.
		int result = -1;
		if (mode == SortMode.SPATIALLY) {
			result = Long.compare(other.getKey(), getKey());
			if (result == 0) {
				result = Double.compare(sortKey, other.sortKey);
			}
		}
		return result;
	}

	public boolean containsSource(Scene xpart) {
		return listeners.stream().anyMatch(listener -> listener.scene == xpart);
	}

	@Nullable
	public ViewEntry findEntry(Item3 k, Scene p) {
		Predicate<ViewEntry> matches = listener -> {
			if (listener != null && listener.scene == p && listener.key == k) {
				return true;
			}
			return false;
		};
		Stream<ViewEntry> stream = (listeners != null) ? listeners.stream() : null;
		if (stream == null) {
			return null;
		}
		return stream.filter(matches).findFirst().orElse(null);
	}

	@Nullable
	public PointShape findBranch(Item3 k, Scene p) {
		ViewEntry listener = findEntry(k, p);
		return listener != null ? listener.shape : null;
	}

	private float pointOffset() {
		return Math.min((float) ((ConverterBase) getSurface()).getSpacing(0), MAX_DA_OFFSET);
	}

	/**
	 * Updates the entry for the given selection and scene, or adds one.
	 */
	public synchronized boolean updateEntry(Item3 k, Scene p,
			StatsRecorder newDriver, short sourceIndex,
			Containment newRecursionType,
			boolean colorFlag, int maxPoints) {
		ConverterBase adapter = (ConverterBase) getSurface();

		// A missing entry, or one needing an update for the new containment or source index, gets
		// a fresh query; otherwise its points are reused.
		ViewEntry entry = findEntry(k, p);
		PointArray newPoints = null != entry ? entry.points : null;
		boolean pointsChanged = false;
		if (entry == null || entry.needsUpdate(newRecursionType, sourceIndex)) {
			// EXCLUDED leaves no points, which removes an existing shape below.
			if (newRecursionType == Containment.EXCLUDED) {
				newPoints = null;
			} else if (newRecursionType == Containment.PARTIALLY) {
				newPoints = query(k.predicateFor(this), adapter.getPointTransform(), maxPoints);
			} else if (newRecursionType == Containment.INCLUDED) {
				newPoints = query(k.predicateFor(this), adapter.getPointTransform(), maxPoints);
			}
			pointsChanged = true;
		}
		if (entry != null && entry.shape != null) {
			// Only a changed array is applied; point parameters and style are refreshed every
			// time.
			if (newPoints != null) {
				if (pointsChanged) {
					entry.shape.applyShape(newPoints);
				}

				float offset = pointOffset();

				entry.shape.setPointParameters(p.getPointScale(), (float) p.getMinPointSize(), (float) p.getMaxPointSize(),
						(float) adapter.getSpacing(adapter.getSpacingLevel()),
						offset, (int) newDriver.getLimit());

				entry.shape.applyStyle(newDriver.getStyle());

				entry.points = newPoints;
				entry.setContainment(newRecursionType);
				entry.sourceIndex = sourceIndex;
				return true;
			}
			// An entry with a shape but no points left is removed; true still reports a change.
			remove(k, p);
			return true;
		}
		// Without a shaped entry, EXCLUDED only clears a leftover entry and reports false.
		if (newRecursionType == Containment.EXCLUDED) {
			this.remove(k, p);
			return false;
		}
		// True only when addPoints added points or an outline.
		if (addPoints(k, p, newDriver, newRecursionType, sourceIndex, colorFlag, maxPoints) > 0) {
			return true;
		}
		return false;
	}

	@Override
	public String describe() {
		String uniqueId = getName();
		return strings[22] + uniqueId;
	}

	/**
	 * Factory creating nodes from their bounds.
	 */
	public static Function<BoundingBox2, CachedShape> factory() {
		// Uses the box constructor, so the surface and source still have to be set afterwards.
		return CachedShape::new;
	}

	/**
	 * Recursively computes the point count of this node and its descendants
	 * and stores it in totalSize.
	 */
	long computeTotalSize() {
		// Post-order sum of level: a node of level 100 with leaf children of 40 and 60 stores 200;
		// children that are not CachedShape add nothing.
		LongHolder childData = new LongHolder(level);
		forEachChild(node -> {
			if (node instanceof CachedShape) {
				CachedShape child = (CachedShape) node;
				child.computeTotalSize();

				childData.setValue(childData.getValue() + child.getTotalSize());

			}
		});
		totalSize = childData.getValue();
		return totalSize;
	}

	public void forEachItem(Consumer<CloudPoint> action, int timeSensitivity, boolean setTransforms) {
		// A null action does nothing and does not load.
		if (action == null) {
			return;
		}
		stream(timeSensitivity, setTransforms).forEach(action);
	}

	/** Runs the action on each point of the node (in the world's frame with setTransforms). */
	public void forEachPoint(Consumer<? super CloudPoint> action, boolean setTransforms) {
		forEachItem(action::accept, 1, setTransforms);
	}

	public void forEachItemDefault(Consumer<CloudPoint> action, boolean setTransforms) {
		forEachItem(action, 1, setTransforms);
	}

	/**
	 * Adds this node and its descendants that intersect the volume to the set,
	 * optionally only loaded or visible ones.
	 */
	public void collectVisible(ClipVolume cuboid, boolean parentShapes, boolean visibleNodes, Set<CachedShape> visitedShapes) {
		BoundingBox2 bounds = getWorldBounds(true);
		// Subtrees whose world box misses the volume are skipped whole.
		if (!cuboid.intersects(bounds, getCampaign())) {
			return;
		}
		boolean currentNode = true;
		// parentShapes keeps only loaded nodes and visibleNodes only shown ones; children are
		// still walked when this node is left out.
		if (!parentShapes || isLoaded()) {
			currentNode = currentNode;
		} else {
			currentNode = false;
		}
		if (!visibleNodes || isVisible()) {
			currentNode = currentNode;
		} else {
			currentNode = false;
		}
		if (currentNode) {
			visitedShapes.add(this);
		}
		for (int i = 0; i < 8; i++) {
			if (getChild(i) != null) {
				getChild(i).collectVisible(cuboid, parentShapes, visibleNodes, visitedShapes);
			}
		}
	}

	public void restore(Path path, long timestamp, long capacity, OctreeNode parent, byte octant,
			Sizer source, boolean prepared) {
		if (parent != null) {
			// The node is linked into the parent before its own fields are set.
			parent.setChild(octant, this);
		}
		setOctant(octant);
		setFile(path);
		clear();
		// The source comes before setCapacity, because setCapacity divides by the source's point
		// size.
		setSource(source);
		setPrepared(prepared);

		if (setTimestamp(timestamp)) {
			// The long capacity is cast to int; a negative timestamp leaves level and capacity
			// unchanged.
			setCapacity((int) capacity);
		}
	}

	/**
	 * Returns the point count of the shape for the given selection and scene,
	 * or zero if there is none.
	 */
	public long getHitCount(Item3 k, Scene p) {
		// No entry or no shape gives 0.
		return Optional.ofNullable(findEntry(k, p)).map(listener -> listener.shape).map(xleaf -> xleaf.getLevel()).orElse(0);
	}

	/**
	 * Adds this node and its descendants whose world bounds the ray meets to the set, those the filter takes
	 * (all without a filter); a subtree the ray misses is skipped.
	 */
	public void collectIntersecting(DoublePoint3 origin, DoubleVector3 direction, Predicate<OctreeNode> nodeFilter,
			Set<CachedShape> result) {
		BoundingBox2 box = getWorldBounds(true);
		// Invalid boxes and boxes the ray misses end the walk for their whole subtree.
		if (!BoundingBox2.isValid(box) || !rayMeets(origin, direction, box)) {
			return;
		}
		if (nodeFilter == null || nodeFilter.test(this)) {
			result.add(this);
		}
		for (int i = 0; i < 8; i++) {
			if (getChild(i) != null) {
				getChild(i).collectIntersecting(origin, direction, nodeFilter, result);
			}
		}
	}

	/** Whether the ray (from origin along direction, forward only) meets the box: the slab test. */
	private static boolean rayMeets(DoublePoint3 origin, DoubleVector3 direction, BoundingBox2 box) {
		double[] o = { origin.x, origin.y, origin.z };
		double[] d = { direction.x, direction.y, direction.z };
		double[] min = { box.getMin().x, box.getMin().y, box.getMin().z };
		double[] max = { box.getMax().x, box.getMax().y, box.getMax().z };
		// near starts at 0, so a box wholly behind the origin is rejected unless the origin is
		// inside it.
		double near = 0, far = Double.POSITIVE_INFINITY;
		for (int axis = 0; axis < 3; axis++) {
			// A ray parallel to an axis misses unless the origin already lies in that slab.
			if (d[axis] == 0) {
				if (o[axis] < min[axis] || o[axis] > max[axis]) {
					return false;
				}
				continue;
			}
			// Example: origin 0 along +x with the box spanning x 2 to 4 gives t1 2, t2 4, so near
			// 2 and far 4; a near above far means the slabs do not overlap.
			double t1 = (min[axis] - o[axis]) / d[axis];
			double t2 = (max[axis] - o[axis]) / d[axis];
			near = Math.max(near, Math.min(t1, t2));
			far = Math.min(far, Math.max(t1, t2));
			if (near > far) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Groups the nodes along the ray by depth, deepest first.
	 */
	public List<Set<CachedShape>> hitsByDepth(
			DoublePoint3 origin, DoubleVector3 direction, double maxRange,
			Predicate<OctreeNode> nodeFilter) {
		Map<Integer, Set<CachedShape>> hitsByLevel = new HashMap<>();
		Set<CachedShape> candidateNodes = new HashSet<>();
		collectIntersecting(origin, direction, nodeFilter, candidateNodes);

		candidateNodes.forEach(node -> {
			// Nodes whose scale exceeds maxRange are dropped; pickBest passes infinity, so none
			// are dropped there.
			if (node.getScale() > maxRange) {
				return;
			}
			int level = node.getDepth();
			Set<CachedShape> hits = hitsByLevel.get(level);
			if (hits == null) {
				hits = new HashSet<>();
				hitsByLevel.put(level, hits);
			}
			hits.add((CachedShape) node);
		});
		List<Set<CachedShape>> sortedHits = new ArrayList<>();
		List<Integer> levels = new ArrayList<>();

		hitsByLevel.entrySet().forEach(entry -> {
			int currentLevel = entry.getKey();
			Set<CachedShape> nodes = entry.getValue();
			// Insertion keeps depths descending: depths met in order 1, 3, 2 give [1], then [3,
			// 1], then [3, 2, 1].
			if (sortedHits.isEmpty()) {
				sortedHits.add(nodes);
				levels.add(currentLevel);
			} else {
				int insertionPoint = -1;
				for (int index = 0; index < levels.size(); index++) {
					if (currentLevel > levels.get(index)) {
						insertionPoint = index;
						break;
					}
				}
				if (insertionPoint != -1) {
					levels.add(insertionPoint, currentLevel);
					sortedHits.add(insertionPoint, nodes);
					return;
				}
				levels.add(currentLevel);
				sortedHits.add(nodes);
			}
		});
		return sortedHits;
	}

	/**
	 * Picks the point closest to the request's ray; nodes are grouped by depth
	 * and sorted by distance, and nodes farther than the best hit are skipped.
	 */
	@SneakyThrows
	public CloudPoint pickBest(PickRequest request, Predicate<OctreeNode> nodePredicate,
			Candidate result, List<ClipVolume> volumes, SetOperator operator, List<ClipVolume> otherVolumes,
			Predicate<CloudPoint> pointPredicate) {
		PerfTimer timer = new PerfTimer();
		AtomicInteger attempts = new AtomicInteger(0);

		// The point filter combines the caller's predicate with the request's filter scope and
		// mode.
		Predicate<CloudPoint> filter = Helpers.forCandidate(pointPredicate, result, request.filterScope, request.filterMode);
		try (LapTimer laps = new LapTimer(strings[15], 5)) {
			laps.setThreshold(500L);

			double maxDistance = Double.POSITIVE_INFINITY;
			// Request type 2 divides the off-ray distance by the distance along the ray, and also
			// asks findNearest for a perspective tolerance.
			boolean auto = request.type == 2;
			DoublePoint3 start = request.ray.origin;
			DoubleVector3 direction = request.ray.direction;

			List<List<CachedShape>> potentialHitGroups = sortedHitGroups(start, direction, maxDistance, nodePredicate);
			laps.mark(strings[9]);

			if (CollectionUtil.isEmpty(potentialHitGroups)) {
				return null;
			}

			// Nodes loaded only for this pick collect here and are released once after all groups
			// are done; the map is concurrent because groups run in parallel.
			Map<CachedShape, CachedShape> toInvalidate = new ConcurrentHashMap<>();
			BestPick<PickResult> best = BestPick.create();

			Function<CachedShape, PickResult> leafPicker = leaf -> {
				// A leaf is skipped when a kept pick is nearer the origin than the leaf's center
				// less its radius, since no point of the leaf could be closer.
				if (best.anyMatch(picked -> {
					double extraSize = leaf.getBounds().getRadius();
					double radius = Distances.distanceBetween((Coordinate) start, (Coordinate) leaf.getCenter(true)) - extraSize;
					if (Distances.distanceBetween((Coordinate) start, (Coordinate) picked.point.getPosition()) < radius) {
						return true;
					}
					return false;
				})) {
					return null;
				}
				CloudPoint hit = leaf.pickNearest(start, direction, request.range, request.focalLength, PickDefaults.PIXEL_SIZE, auto,
						toInvalidate, volumes, operator, otherVolumes, filter);
				attempts.incrementAndGet();
				if (hit == null) {
					return null;
				}
				double dx = hit.getX() - start.x;
				double dy = hit.getY() - start.y;
				double dz = hit.getZ() - start.z;
				double squaredDistance = dx * dx + dy * dy + dz * dz;
				double alongRay = dx * direction.x + dy * direction.y + dz * direction.z;
				double offRay = Math.sqrt(squaredDistance - alongRay * alongRay);
				double divisor = auto ? alongRay : 1.0;
				PickResult candidate = new PickResult(hit, leaf, offRay / divisor);
				// The candidate is reported only when offer accepts it under the comparator of
				// distance from the ray origin.
				return best.offer(candidate, (first, second) -> {
					double firstDistance = Distances.distanceBetween((Coordinate) start, (Coordinate) first.point.getPosition());
					double secondDistance = Distances.distanceBetween((Coordinate) start, (Coordinate) second.point.getPosition());
					return firstDistance < secondDistance ? -1 : firstDistance > secondDistance ? 1 : 0;
				}) ? candidate : null;
			};
			// Each depth group stops at its first leaf with an accepted candidate; the list is
			// discarded and only starts the work, with the result read from best.
			potentialHitGroups.parallelStream().map(group -> {
				return group.stream().map(leafPicker).filter(Objects::nonNull).findFirst().orElse(null);
			}).filter(Objects::nonNull).toList();
			PickResult picked = best.get();
			laps.mark(strings[14]);

			// Runs after every group finishes, so no node is released while a parallel pick still
			// reads it.
			invalidateAll(toInvalidate);
			laps.mark(strings[1]);

			if (timer.elapsedMillis() > 100L) {
				Log.logger.error(strings[6] + timer.elapsedMillis() + strings[10] + attempts.get() + "");
			}
			return picked != null ? picked.getPoint() : null;
		}
	}

	/**
	 * Returns the depth groups of nodes along the ray, each sorted by distance
	 * from the ray origin.
	 */
	private List<List<CachedShape>> sortedHitGroups(@NotNull DoublePoint3 rayOrigin, @NotNull DoubleVector3 rayDir,
			double maxDepth, Predicate<OctreeNode> nodePredicate) {
		// Returns null when nothing lies along the ray, which pickBest checks before picking.
		List<Set<CachedShape>> nodeGroupsByLevel = hitsByDepth(
				rayOrigin, rayDir, maxDepth, nodePredicate);
		if (CollectionUtil.isEmpty(nodeGroupsByLevel)) {
			return null;
		}
		List<List<CachedShape>> distanceSortedNodeGroups = new ArrayList<>();
		List<List<Double>> distancesByGroup = new ArrayList<>();
		for (Set<CachedShape> nodeGroup : nodeGroupsByLevel) {
			if (CollectionUtil.isEmpty(nodeGroup)) {
				continue;
			}
			List<CachedShape> nodes = new ArrayList<>();
			List<Double> distances = new ArrayList<>();
			for (CachedShape node : nodeGroup) {
				double distance = node.distanceTo(rayOrigin.x, rayOrigin.y, rayOrigin.z);
				if (nodes.isEmpty()) {
					nodes.add(node);
					distances.add(distance);
					continue;
				}
				int insertionIndex = -1;
				// Insertion keeps distances ascending; a distance equal to an earlier one goes
				// after it.
				for (int index = 0; index < distances.size(); index++) {
					if (distance < distances.get(index)) {
						insertionIndex = index;
						break;
					}
				}
				if (insertionIndex != -1) {
					distances.add(insertionIndex, distance);
					nodes.add(insertionIndex, node);
					continue;
				}
				distances.add(distance);
				nodes.add(node);
			}
			if (!CollectionUtil.isEmpty(nodes)) {
				distanceSortedNodeGroups.add(nodes);
				distancesByGroup.add(distances);
			}
		}
		return distanceSortedNodeGroups;
	}

	public List<CloudPoint> collectPoints(Function<? super CloudPoint, CloudPoint> function) {
		return collectWithFunction(1, false, 0, function, false, false, null, null, null, null, null, null /* (predicate) */);
	}

	public List<CloudPoint> collectFiltered(Predicate<CloudPoint> predicate, Predicate<OctreeNode> nodePredicate, Function<? super CloudPoint, CloudPoint> function) {
		// A rejected node or the REJECT_ALL predicate gives null instead of an empty list;
		// REJECT_ALL is matched by identity.
		if (nodePredicate != null && !nodePredicate.test(this)) {
			return null;
		}
		if (predicate == Helpers.REJECT_ALL) {
			return null;
		}
		PointSource cache = this;
		if (predicate != null) {
			cache = cache.filter(predicate);
		}
		// Without a function each point is copied into a BasePoint; points are streamed in the
		// world's frame.
		function = (function != null) ? function : BasePoint::new;
		return cache.stream(1, true)
				.map(function)
				.collect(Collectors.toList());
	}

	/**
	 * Collects the node's points as new BasePoint objects.
	 */
	public List<CloudPoint> collectWithOptions(int mode, boolean sizeMode, int maxSize, boolean adjust, boolean destructive, Scene p, List<ClipVolume> volumes, SetOperator operator, List<ClipVolume> otherVolumes, Predicate<CloudPoint> pointPredicate) {
		return collectWithFunction(mode, sizeMode, maxSize, BasePoint::new, adjust, destructive, p, null, volumes, operator, otherVolumes, pointPredicate);
	}

	public List<CloudPoint> collectWithFunction(int mode, boolean sizeMode, int maxSize, Function<? super CloudPoint, CloudPoint> function, boolean adjust, boolean destructive, Scene p,
			Map<CachedShape, CachedShape> shapesToClear, List<ClipVolume> volumes, SetOperator operator, List<ClipVolume> otherVolumes, Predicate<CloudPoint> pointPredicate) {
		// Adjusting or destructive calls run only on nodes already loaded; plain calls may load
		// here.
		if (!adjust && !destructive || isLoaded()) {
			// A destructive call needs this node shown in scene p, else null.
			if (destructive && !containsSource(p)) {
				return null;
			}
			// True when the node was not loaded before the call; streaming below loads it.
			boolean parentHadData = isLoaded() ? false : true;
			PointSource cache = this;
			Predicate<CloudPoint> filter;
			filter = Helpers.forVolumes(volumes, otherVolumes, operator, pointPredicate, getWorldBounds(true), getCampaign());
			// Helpers.forVolumes builds the volume filter; REJECT_ALL means no point can pass, so
			// nothing is loaded.
			if (filter == Helpers.REJECT_ALL) {
				return null;
			}
			if (filter != null) {
				cache = cache.filter(filter);
			}
			if (sizeMode) {
				cache = cache.filter(representable -> {
					return representable.matchesSize(maxSize);
				});
			}
			List<CloudPoint> nodePoints = cache.stream(mode, true)
					.map(function)
					.collect(Collectors.toList());

			// A node loaded only for this call is released, or left in shapesToClear for the
			// caller to release later with invalidateAll.
			if (parentHadData) {
				if (shapesToClear != null) {
					shapesToClear.put(this, this);
				} else {
					invalidate();
				}
			}
			return nodePoints;
		}
		return null;
	}

	public <T extends PointState> List<T> collectFromKey(Item3 k, int mode, Function<? super CloudPoint, T> function, boolean adjust, boolean destructive, Scene p, Map<CachedShape, CachedShape> shapesToClear) {
		if (!adjust && !destructive || isLoaded()) {
			if (destructive && !containsSource(p)) {
				return null;
			}
			boolean parentHadData = isLoaded() ? false : true;
			PointSource cache = this;
			Predicate<CloudPoint> filter;
			// Same flow as collectWithFunction, with the selection's predicate as the only filter.
			filter = k.predicateFor(this);
			if (filter == Helpers.REJECT_ALL) {
				return null;
			}
			if (filter != null) {
				cache = cache.filter(filter);
			}
			List<T> nodePoints = cache.stream(mode, true)
					.map(function)
					.collect(Collectors.toList());

			if (parentHadData) {
				if (shapesToClear != null) {
					shapesToClear.put(this, this);
				} else {
					invalidate();
				}
			}
			return nodePoints;
		}
		return null;
	}

	/**
	 * Finds the point of this node nearest to the sight line. Nodes that were
	 * not loaded before are released afterwards, or added to the given map.
	 */
	public CloudPoint pickNearest(DoublePoint3 origin,
			DoubleVector3 direction, double range, double focalLength, double pixelSize, boolean visible,
			Map<CachedShape, CachedShape> shapesToClear, List<ClipVolume> volumes, SetOperator operator, List<ClipVolume> otherVolumes, Predicate<CloudPoint> predicate) {
		boolean parentHadData;
		// Checked before loading, so a predicate that rejects everything never loads the node.
		if (predicate == Helpers.REJECT_ALL) {
			return null;
		}
		parentHadData = isLoaded() ? false : true;
		// The volume filter gets no point predicate; the predicate is applied separately in
		// findNearest.
		Predicate<CloudPoint> filter = Helpers.forVolumes(volumes, otherVolumes, operator, null, getWorldBounds(true), getCampaign());
		if (filter == Helpers.REJECT_ALL) {
			return null;
		}
		CloudPoint item = findNearest(origin, direction, range, focalLength, pixelSize, visible, predicate, filter);

		if (parentHadData) {
			if (shapesToClear != null) {
				shapesToClear.put(this, this);
			} else {
				invalidate();
			}
		}
		return item;
	}

	/**
	 * The point of this node nearest to the ray among those the predicate and the filter take (either may be
	 * null), ahead of the origin and within range along the ray (no limit for a range of 0 or less), and off
	 * the ray by no more than the pick tolerance: pixelSize pixels at the point's distance for a perspective
	 * pick (focalLength in pixels), else pixelSize itself.
	 */
	private CloudPoint findNearest(DoublePoint3 origin, DoubleVector3 direction, double range, double focalLength,
			double pixelSize, boolean perspective, Predicate<CloudPoint> predicate, Predicate<CloudPoint> filter) {
		// Example: direction (2, 0, 0) has length 2; a point at (4, 0.03, 0) lies 4 along and 0.03
		// off the ray. With pixelSize 2 and focalLength 1000 a perspective tolerance is 2 * 4 /
		// 1000 = 0.008, so it is rejected; otherwise the tolerance is 2 and it is kept.
		double length = Math.sqrt(direction.x * direction.x + direction.y * direction.y + direction.z * direction.z);
		if (length == 0) {
			return null;
		}
		CloudPoint nearest = null;
		double nearestOffset = Double.POSITIVE_INFINITY;
		for (Iterator<CloudPoint> it = iterator(); it.hasNext();) {
			CloudPoint point = it.next();
			if ((predicate != null && !predicate.test(point)) || (filter != null && !filter.test(point))) {
				continue;
			}
			double dx = point.getX() - origin.x, dy = point.getY() - origin.y, dz = point.getZ() - origin.z;
			double along = (dx * direction.x + dy * direction.y + dz * direction.z) / length;
			if (along < 0 || (range > 0 && along > range)) {
				continue;
			}
			// max(0, ...) keeps rounding from taking the root of a slightly negative number for
			// points on the ray.
			double offset = Math.sqrt(Math.max(0, dx * dx + dy * dy + dz * dz - along * along));
			double tolerance = perspective && focalLength > 0 ? pixelSize * along / focalLength : pixelSize;
			// The strict comparison keeps the first of equally near points.
			if (offset <= tolerance && offset < nearestOffset) {
				nearest = point;
				nearestOffset = offset;
			}
		}
		return nearest;
	}

	@SneakyThrows
	public CloudPoint pickWithRay(PickRequest request, Predicate<OctreeNode> nodePredicate, Matrix4 originalRay, Matrix4 screenRay,
			List<ClipVolume> volumes, SetOperator operator, List<ClipVolume> otherVolumes, Predicate<CloudPoint> pointPredicate) {
		Campaign campaign = getCampaign();
		// The ray is taken into the campaign's local frame and transformed by originalRay; the
		// copied request keeps every other setting.
		PickRay localRay = request.ray.toLocal(campaign);
		localRay.transform(originalRay);
		PickRequest selection = new PickRequest(localRay, request.range, request.focalLength, request.flags, request.type, request.filterScope, request.filterMode, request.tag);

		CloudPoint hit = null;
		try {

			// Errors are logged and the method returns null instead of throwing.
			hit = pickBest(selection, nodePredicate, null, volumes, operator, otherVolumes, pointPredicate);

		} catch (Exception e) {
			Log.logger.error(strings[16]);
			Log.logger.error(Log.stackTraceOf(e));
		}
		if (hit == null) {
			return null;
		}
		if (screenRay == null) {
			return hit;
		}
		// The hit is copied before screenRay moves it, so the returned point is a new object and
		// the original stays unchanged.
		EditablePoint copy = new MutableUserDataPoint(hit);
		copy.setPosition((float) Transforms.transformX(copy.getPosX(), copy.getPosY(), copy.getPosZ(), 1d, screenRay),
				(float) Transforms.transformY(copy.getPosX(), copy.getPosY(), copy.getPosZ(), 1d, screenRay),
				(float) Transforms.transformZ(copy.getPosX(), copy.getPosY(), copy.getPosZ(), 1d, screenRay));

		return copy;
	}

	public ResourceKey<Path> toResourceKey() {
		return new ResourceKey<>(StreamKind.GENERIC, getFile(), createRange(), AppInfo.BINARY);
	}

	private LongRange createRange() {
		// Example: timestamp 4096 and capacity 1600 give the range 4096 to 5696.
		return new LongRange(getTimestamp(), getTimestamp() + getCapacity());
	}

	@Override
	public boolean onEvent(CacheEvent<? extends ClBuffers> event) {
		return observers.dispatch(event);
	}

	public ResourceSet<ClBuffers> getObservers() {
		if (observers == null) {
			// Each call resets an existing set to cacheLimit, not only the first.
			observers = new ResourceSet<>(cacheLimit);
		} else {
			observers.reset(cacheLimit);
		}
		return observers;
	}

	public void forEachMatching(Consumer<CloudPoint> action, boolean sizeMode, int maxSize,
			boolean adjust, boolean destructive, Scene p, Map<CachedShape, CachedShape> shapesToClear,
			List<ClipVolume> volumes, SetOperator operator, List<ClipVolume> otherVolumes, Predicate<CloudPoint> pointPredicate, boolean setTransforms) {
		// Adjusting or destructive passes skip nodes that are not loaded.
		if (adjust || destructive) {
			if (!isLoaded()) {
				return;
			}
		}
		if (destructive && !containsSource(p)) {
			return;
		}
		Predicate<CloudPoint> predicate = Helpers.forVolumes(volumes, otherVolumes, operator, pointPredicate, getWorldBounds(true), getCampaign());
		if (sizeMode) {
			// sizeFilter.and(predicate) tests the size first and skips the volume check for points
			// of the wrong size.
			Predicate<CloudPoint> sizeFilter = rep -> rep.matchesSize(maxSize);
			if (predicate != null) {
				predicate = sizeFilter.and(predicate);
			} else {
				predicate = sizeFilter;
			}
		}
		forEachMatchingPredicate(action, predicate, adjust, destructive, p, shapesToClear, setTransforms);
	}

	public void forEachMatchingPredicate(Consumer<CloudPoint> action, Predicate<CloudPoint> pointPredicate, boolean adjust, boolean destructive, Scene p, Map<CachedShape, CachedShape> sourcesToInvalidate, boolean setTransforms) {
		if (adjust || destructive) {
			if (!isLoaded()) {
				return;
			}
		}
		if (destructive && !containsSource(p)) {
			return;
		}
		// True when the node was not loaded before; streaming loads it and the block below
		// releases or defers it.
		boolean parentHadData = isLoaded() ? false : true;
		PointSource cache = this;
		if (pointPredicate == Helpers.REJECT_ALL) {
			return;
		}
		if (pointPredicate != null) {
			cache = cache.filter(pointPredicate);
		}
		// Points stream in the world's frame when setTransforms is true.
		cache.stream(1, setTransforms).forEach(action);

		if (parentHadData) {
			if (sourcesToInvalidate != null) {
				sourcesToInvalidate.put(this, this);
			} else {
				invalidate();
			}
		}
	}

	public static void invalidateAll(@NotNull Map<CachedShape, CachedShape> sources) {
		for (Map.Entry<CachedShape, CachedShape> entry : sources.entrySet()) {
			CachedShape source = entry.getValue();
			if (source != null) {
				// Uses invalidate, so nodes marked invalidated keep their data.
				source.invalidate();
			}
		}
	}
}
