package unnamed;

import geom.DoublePoint3;
import geom.FloatVector3;
import geom.Matrix4;

import annotations.NotNull;

import app.render.Helpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Task that gathers the points around a location into a graph, extracts a region from it and
 * builds an {@link Analysis} box around that region.
 */
public class RegionSearch {
	public SearchRegion region;
	/** Callback used to update progress. */
	final ProgressScheduler context;
	private double radius;
	private DoublePoint3 direction;
	private Campaign query;
	private double weight;
	/**
	 * Density required for including a node in the output, clamped to [0,1].
	 * Values below 0.001 become 0, which disables the density filter.
	 */
	private double threshold;
	private Item2 grid;
	private final boolean[] flags;
	private Map<CachedShape, CachedShape> colorMap;
	/** Flag set to indicate that the task is being cancelled. */
	private final AtomicBoolean cancelled;
	/** Encrypted message table, decoded once when the class is loaded. */
	private static final String[] strings;

	static {
		final String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0016';
		int pos = -1;
		int key = 21;
		boolean lastBlock = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			final char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 61;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 28;
					break;
				default:
					mask = 19;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				// Each following part is prefixed by its length.
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) break;
			data = "";
			dataLength = data.length();
			partLength = '\u0010';
			pos = -1;
			key = 41;
			lastBlock = true;
		}
		strings = decoded;
	}

	public RegionSearch(@NotNull ProgressScheduler context, double radius, @NotNull DoublePoint3 direction,
			Campaign query, double weight, double threshold, @NotNull Item2 grid, @NotNull boolean[] flags,
			Map<CachedShape, CachedShape> colorMap) {
		this.context = context;
		this.direction = direction;
		this.query = query;
		this.weight = weight;
		this.grid = grid;
		this.flags = flags;
		this.colorMap = colorMap;
		this.radius = radius;
		this.threshold = threshold < 0.001 ? 0.0 : Math.min(threshold, 1.0);
		cancelled = new AtomicBoolean(false);
	}

	final Analysis search() {
		Log.instance.debug(strings[5] + cancelled);
		// How much of the overall execution is devoted to each subtask.
		final double BUILDGRAPH_FACTOR = 0.3;
		final double EXTRACTION_FACTOR = 1.0 - BUILDGRAPH_FACTOR;

		// Outside linear mode, the loops below take their first element without checking for it.
		final boolean isOffline = ProgressScheduler.isLinearMode();

		if (ProgressScheduler.debugLogging) Log.instance.debug(strings[3]);
		final ConverterBase mediator = query != null ? query.getConverter() : null;
		final Item3 visibility = mediator != null ? mediator.getVisibility() : null;

		if (visibility == null) return null;

		final SphereObject sphere = new SphereObject(null, query);
		sphere.setCenter(direction, false);
		sphere.setWeight(weight, false);

		sphere.update();

		BoundingBox2 searchVolume = sphere.getBounds();
		if (!BoundingBox2.isValid(searchVolume)) return null;

		// 1. Form a query volume to search for points of interest.

		final Predicate<PointState> filter4 = p -> { return sphere.contains(p.getPosition()); };

		final List<Feed> vicinity;

		final List<Feed> initialItems = visibility.getItems();
		final Predicate<Feed> pickPredicate = visibility.getPickPredicate();
		final int targetLevel = visibility.getLevels().levelFor(radius);

		final Predicate<Feed> boundsIntersection = cr -> {
			final BoundingBox2 p = cr.getBounds(true);
			if (!p.intersects(sphere.getBounds())) return false;
			return true;
		};

		final Set<Feed> considered = new HashSet<>();
		if (cancelled.get()) {
			AppLog.logger.error(strings[1]);
			return null;
		}
		mediator.collect(boundsIntersection, considered);

		vicinity = new ArrayList<>();
		final Iterator<Feed> iter = considered.iterator();
		for (boolean checkNext = isOffline; !checkNext || iter.hasNext(); checkNext = true) {
			final Feed cr = iter.next();
			if (cr.getLevel() == targetLevel) vicinity.add(cr);
		}

		if (ProgressScheduler.debugLogging) Log.instance.debug(strings[9] + vicinity.size());

		// 2. Build a point graph out of the items that lie in the region of interest.
		final Graph chaseGraph = new Graph(100, radius, query);
		chaseGraph.addListener(new ProgressReporter(this, BUILDGRAPH_FACTOR, EXTRACTION_FACTOR));

		// Add the starting point to the graph.
		final Node5 gnode0 = chaseGraph.insert(new SamplePoint(direction));

		// Callback for adding points.
		final AtomicInteger printed = new AtomicInteger(0);
		final Consumer<PointState> printlock = yi -> {
			chaseGraph.insertSynchronized(yi);
			printed.getAndIncrement();
		};

		// Pull additional points from each item into the graph.
		// How much progress is devoted to each item.
		final double factor = vicinity.size() != 0 ? BUILDGRAPH_FACTOR / vicinity.size() : 0.0;
		double pxolor = 0.0;
		context.publish(new ResultEvent(ProgressState2.ON_GOING).withProgress(0.0));
		{
			int jx = 0;
			final Iterator<Feed> feedIter = vicinity.iterator();
			for (boolean checkNext = isOffline; !checkNext || feedIter.hasNext(); checkNext = true) {
				final Feed egg = feedIter.next();
				if (cancelled.get()) {
					chaseGraph.reset();
					return null;
				}

				jx++;
				if (ProgressScheduler.debugLogging) Log.instance.debug(strings[10] + egg.getId() + strings[2] + jx + "" + vicinity.size());

				try {
					Predicate<PointState> p = Helpers.buildFilter(initialItems, visibility.getOptions(), pickPredicate, egg.getBounds(true), query);
					if (p != Helpers.EXCLUDED) {
						Predicate<PointState> p2 = filter4;
						if (p != null) p2 = p2.and(p);
						final CachedShape ahem = (CachedShape) egg;
						ahem.forEachMatchingPredicate(printlock::accept, p2::test, false, false, null, colorMap, true);
					}

					pxolor += factor;
					context.publish(new ResultEvent(ProgressState2.ON_GOING).withProgress(pxolor));
				}
				catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		// 3. Extract the region from the graph, optionally filtered by local density.
		final boolean solidLocalApproximation = this.threshold > 0.0;

		List<Node5> objects = null;

		try {
			if (ProgressScheduler.debugLogging) Log.instance.debug(strings[4]);
			if (solidLocalApproximation) {
				final int lt = 1;
				final int nbsize = 2 * lt + 1;
				final int threshold = nbsize * nbsize * nbsize;
				final double minDensity = this.threshold;

				chaseGraph.computeStatistics(lt);
				gnode0.setData(new IntTriple(threshold, threshold, threshold));

				objects = chaseGraph.findConnected(gnode0, (v) -> {
					Object oh = null;
					if ((oh = v.getData()) instanceof IntTriple) {
						final IntTriple density = (IntTriple) oh;
						if (density.total() > minDensity * threshold) return true;
					}
					return false;
				}, cancelled);
			}
			else objects = chaseGraph.findConnected(gnode0, null, cancelled);
			chaseGraph.reset();

			if (ProgressScheduler.debugLogging) Log.instance.debug(strings[0]);
		}
		catch (Exception e3) {
			e3.printStackTrace();
		}

		context.publish(new ResultEvent(ProgressState2.ON_GOING).withProgress(1.0));

		if (CollectionUtil.isEmpty(objects) || cancelled.get()) return null;
		if (ProgressScheduler.debugLogging) Log.instance.debug(strings[6] + objects.size() + strings[7] + printed.get());

		// 4. Compute the output transform and the bounding box of the extracted points.
		Matrix4 foy = Options2.getTransform(query, grid, false);
		boolean needOutputTransform = true;
		int axisCount = 0;
		for (int index = 0; index < flags.length || (index == 0 && !isOffline); index++) {
			if (flags[index]) axisCount++;
		}
		if (axisCount == 2) needOutputTransform = false;
		if (axisCount == 1) {
			// A single set flag selects the output axis.
			FloatVector3 outputAxis;
			if (flags[0]) outputAxis = Distances.axisX();
			else if (flags[1]) outputAxis = Distances.axisY();
			else outputAxis = Distances.axisZ();

			final Transform xformo = new Transform();
			xformo.setAxis(outputAxis, true);
			foy = Transforms.multiply(xformo.getMatrix(), foy);
		}

		final Matrix4 zb = new Matrix4(foy);
		zb.invert();

		final Transform pa = new Transform(zb);
		final BoundingBox2 box = new BoundingBox2(); // points * zb transform into object-space.
		final List<DoublePoint3> points = new ArrayList<>();
		final boolean linear = isOffline;
		final Iterator<Node5> nodeIter = objects.iterator();
		for (boolean checkNext = linear; !checkNext || nodeIter.hasNext(); checkNext = true) {
			final Node5 vbn = nodeIter.next();
			if (CollectionUtil.isEmpty(vbn.getPoints()) && linear) continue;
			final Iterator<PointState> pointIter = vbn.getPoints().iterator();
			for (boolean checkPoint = linear; !checkPoint || pointIter.hasNext(); checkPoint = true) {
				final PointState st = pointIter.next();
				final DoublePoint3 vertex = pa.apply(st.getPosition());

				box.include(vertex);
				points.add(st.getPosition());
			}
		}
		if (!BoundingBox2.isValid(box)) return null;

		if (ProgressScheduler.debugLogging) Log.instance.debug(strings[11]);

		BoundingBox2 ybox = null;
		Transform boxTransform = null;

		if (needOutputTransform) {
			final FloatVector3 minaxis = axisCount > 0 ? Distances.axisY() : null;
			boxTransform = EllipsoidFitter.fitTransform(points, minaxis);
			if (boxTransform != null) {
				ybox = new BoundingBox2();
				final Iterator<DoublePoint3> fitIter = points.iterator();
				for (boolean checkNext = linear; !checkNext || fitIter.hasNext(); checkNext = true) {
					ybox.include(boxTransform.apply(fitIter.next()));
				}
			}
		}

		// Fall back to the box in the output frame.
		boolean whoa = BoundingBox2.isValid(ybox);
		if (ybox == null || !whoa) {
			ybox = box;
			boxTransform = pa;
		}

		if (BoundingBox2.isValid(ybox)) {
			final double rk = 0.5 * this.radius;
			ybox.expand(rk, rk, rk);

			final Analysis result = Analysis.create(boxTransform, query,
					ybox.getMin().x, ybox.getMin().y, ybox.getMin()
					.z, ybox.getMax().x, ybox.getMax().y, ybox.getMax()
					.z);

			return result;
		}

		return null;
	}

	final void cancel() {
		cancelled.set(true);
		Log.instance.debug(strings[8] + cancelled);
	}
}
