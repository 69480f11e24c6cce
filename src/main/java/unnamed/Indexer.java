package unnamed;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * The point-cloud layer of a project: a converted cloud (the octree an import wrote into a folder) that the tools read
 * points from. It keeps the names of the sources that went into the cloud (each with its index, as the points store
 * it) and the folders of its trees, loads the converted tree on first use, and hands out the points that lie in the
 * given features and outside the blocking ones.
 */
public class Indexer extends SettingsBase {

	private final Campaign host;
	private final String name;
	private final String title;
	private final RunSettings settings;
	/**
	 * A name's position in this list is the index its points store, so names are only appended
	 * here.
	 */
	private final List<String> names = new ArrayList<>();
	/**
	 * The first root is the folder whose converted tree is loaded.
	 */
	private final List<Path> roots = new ArrayList<>();
	private Document2<ConverterBase> document;
	private ConverterBase converter;
	private Consumer<Float> progressListener;
	private boolean enabled;

	/** The layer of the converted cloud in a folder of the project. */
	public Indexer(Campaign host, Path folder, String name, String title, boolean enabled) {
		this.host = host;
		this.name = name;
		this.title = title;
		this.settings = RunSettings.defaults();
		this.settings.basePath = folder;
		this.enabled = enabled;
		// A null folder leaves no root, so getDocument falls back to settings.basePath.
		if (folder != null)
			roots.add(folder);
	}

	/** The index of a build: the sources of its settings. */
	public Indexer(RunSettings settings, boolean enabled) {
		// There is no campaign, so the converter is not bound to one and features are tested with
		// a null frame.
		this.host = null;
		this.name = settings.label;
		this.title = settings.description;
		this.settings = settings;
		this.enabled = enabled;
	}

	// ---------------------------------------------------------------- source names and folders

	/** Adds a source name (once). */
	public synchronized boolean add(String source) {
		// Null and duplicate names are refused (false), so each name keeps a single index.
		if (source == null || names.contains(source))
			return false;
		return names.add(source);
	}

	/** The index of a source name, -1 when it is unknown. */
	public synchronized int indexOf(String source) {
		return names.indexOf(source);
	}

	/** The number of source names. */
	public synchronized int size() {
		return names.size();
	}

	/** Adds the folder of a tree of the cloud. */
	public synchronized void addRoot(Path folder) throws IOException {
		if (folder == null)
			throw new IOException("no folder");
		if (!roots.contains(folder))
			roots.add(folder);
	}

	public synchronized List<Path> getRoots() {
		// A copy, so changes to it leave this layer's roots alone.
		return new ArrayList<>(roots);
	}

	public RunSettings getSettings() {
		return settings;
	}

	// ---------------------------------------------------------------- the converted tree

	/** The converted tree of the first folder, loaded on first use (null when no folder holds one). */
	public synchronized Document2<ConverterBase> getDocument() {
		if (document == null) {
			Path folder = roots.isEmpty() ? settings.basePath : roots.get(0);
			// Nothing is cached here, so every later call checks the folder again.
			if (!ConverterBase.canLoad(folder))
				return null;
			Document2<ConverterBase> loaded = new Document2<>(ConverterBase.class, folder);
			try {
				loaded.load();
			} catch (IOException e) {
				// A failed load is logged and not kept, so the next call tries again.
				Log.logger.error(Log.stackTrace(e));
				return null;
			}
			document = loaded;
			// The listener is told only when a load succeeds, not when the cached tree is handed
			// out.
			if (progressListener != null)
				progressListener.accept(1f);
		}
		return document;
	}

	/** Keeps the listener that the load of the converted tree tells its progress (1 once it is loaded). */
	@Override
	public synchronized boolean setProgressListener(Consumer<Float> listener) {
		progressListener = listener;
		return true;
	}

	public synchronized ConverterBase getConverter() {
		// Cached once non-null; while no tree loads, each call tries again.
		if (converter == null) {
			Document2<ConverterBase> loaded = getDocument();
			converter = loaded != null ? loaded.getResult() : null;
			// The campaign is set once, when the converter is taken from a newly loaded tree.
			if (converter != null && host != null)
				converter.setCampaign(host);
		}
		return converter;
	}

	@Override
	public Campaign getStyle() {
		return host;
	}

	@Override
	public ConverterBase getOptionsLegacy() {
		return getConverter();
	}

	/** Lets the loaded tree go; it is loaded again when next used. */
	@Override
	public synchronized void reset() {
		// Dispose first, then drop the converter, so the next getConverter builds a fresh one.
		if (converter != null)
			converter.dispose();
		converter = null;
		// The document is dropped too; otherwise getConverter would take the disposed converter's
		// document result again.
		document = null;
	}

	@Override
	public String getTitle() {
		// Falls back to the name when there is no title.
		return title != null ? title : name;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	// ---------------------------------------------------------------- points

	/**
	 * Walks the nodes of the tree (only the root's when base is set; no deeper than the level whose point spacing
	 * falls below cap when cap is above 0; at most nodeLimit nodes when that is above 0) and hands on each point that
	 * lies in a feature (any point when there are none) and in no blocker (flags is the callers' trace mode, no point filter), every step-th of
	 * them, until max points went by. Nodes read are put in scan; the progress goes up to progressMax.
	 */
	private void walk(List<AbstractMapFeature> features, List<AbstractMapFeature> blockers, boolean base, int flags,
			int step, int max, double cap, int nodeLimit, ProgressWorker progress, int progressMax,
			Map<CachedShape, CachedShape> scan, Consumer<PointState> sink) {
		ConverterBase tree = getConverter();
		if (tree == null || tree.getShape() == null)
			return;
		Options2 frame = host;
		// A step of 0 or below is taken as 1, meaning every point.
		int keepEvery = Math.max(1, step);
		AtomicInteger seen = new AtomicInteger();
		AtomicInteger taken = new AtomicInteger();
		// With no features, every point outside the blockers passes; otherwise
		// PointState.checkFilters decides.
		Predicate<CloudPoint> keep = point -> (features == null || features.isEmpty() ? !blocked(point, blockers, frame)
						: PointState.checkFilters(point.getX(), point.getY(), point.getZ(), features, blockers, frame));
		// Breadth first, so coarse levels are read first, and max and nodeLimit cut off the finer
		// levels.
		ArrayDeque<CachedShape> queue = new ArrayDeque<>();
		queue.add(tree.getShape());
		int nodes = 0;
		float start = progress != null ? progress.getProgress() : 0;
		// A max or nodeLimit of 0 or below means no limit.
		while (!queue.isEmpty() && (max <= 0 || taken.get() < max) && (nodeLimit <= 0 || nodes < nodeLimit)) {
			CachedShape node = queue.poll();
			nodes++;
			if (scan != null)
				scan.put(node, node);
			node.forEachMatchingPredicate(point -> {
				// seen runs across all nodes, so the step thins the whole walk: step 3 hands on
				// the 1st, 4th, 7th point. The max is checked again here because one node may hold
				// more points than are still wanted.
				if ((max > 0 && taken.get() >= max) || seen.getAndIncrement() % keepEvery != 0)
					return;
				taken.incrementAndGet();
				sink.accept(point);
			}, keep, false, false, null, scan, false);
			if (progress != null)
				progress.updateProgress(start + (progressMax - start) * (1 - 1f / (1 + nodes)));
			// The node's own points are still read; only its children are skipped (after the root
			// when base is set, or once the spacing is below cap).
			if (base || (cap > 0 && tree.getSpacing(node.getLevel()) < cap))
				continue;
			for (int octant = 0; octant < 8; octant++) {
				CachedShape child = node.getChild(octant);
				// Octants without a child are null.
				if (child != null)
					queue.add(child);
			}
		}
	}

	private static boolean blocked(PointState point, List<AbstractMapFeature> blockers, Options2 frame) {
		if (blockers != null)
			for (AbstractMapFeature blocker : blockers)
				if (blocker.containsPoint(point.getX(), point.getY(), point.getZ(), frame))
					return true;
		return false;
	}

	public void emitPoints(Consumer<PointState> sink, List<AbstractMapFeature> features,
			List<AbstractMapFeature> blockers, int flags, boolean base, int sampleSize, ProgressWorker progress,
			int progressMax, Map<CachedShape, CachedShape> scan, boolean withDistance) {
		// sampleSize is the step; there is no max, no spacing cap and no node limit.
		walk(features, blockers, base, flags, sampleSize, 0, 0, 0, progress, progressMax, scan, sink);
	}

	public void emitPointsScaled(Consumer<PointState> sink, List<AbstractMapFeature> features,
			List<AbstractMapFeature> blockers, boolean base, int flags, ProgressWorker progress, int progressMax,
			Map<CachedShape, CachedShape> scan, double cap, int nodeLimit, boolean withDistance) {
		walk(features, blockers, base, flags, 1, 0, cap, nodeLimit, progress, progressMax, scan, sink);
	}

	public void collectPoints(List<AbstractMapFeature> features, List<AbstractMapFeature> blockers,
			List<PointState> rows, int flags, int max, boolean base, int sampleSize, ProgressWorker progress,
			int progressMax, Function<? super PointState, PointState> mapper, Map<CachedShape, CachedShape> scan) {
		// Without a mapper, the point itself is added.
		walk(features, blockers, base, flags, sampleSize, max, 0, 0, progress, progressMax, scan,
				point -> rows.add(mapper != null ? mapper.apply(point) : point));
	}

	public void collectPointsScaled(List<AbstractMapFeature> features, List<AbstractMapFeature> blockers,
			List<PointState> rows, int max, boolean base, int flags, ProgressWorker progress, int progressMax,
			Function<? super PointState, PointState> mapper, Map<CachedShape, CachedShape> scan, double cap,
			int nodeLimit) {
		walk(features, blockers, base, flags, 1, max, cap, nodeLimit, progress, progressMax, scan,
				point -> rows.add(mapper != null ? mapper.apply(point) : point));
	}

	/** collectPointsScaled with a whole-number spacing cap. */
	public void collect(List<AbstractMapFeature> features, List<AbstractMapFeature> blockers, List<PointState> rows,
			int max, boolean base, int flags, ProgressWorker progress, int progressMax,
			Function<? super PointState, PointState> mapper, Map<CachedShape, CachedShape> scan, int cap,
			int nodeLimit) {
		// The int cap is widened to double; 0 means no cap.
		collectPointsScaled(features, blockers, rows, max, base, flags, progress, progressMax, mapper, scan, cap,
				nodeLimit);
	}

	@Override
	public void applyRows(List<AbstractMapFeature> features, List<AbstractMapFeature> additionFeatures,
			List<PointState> points, boolean base, int flags, Function<? super PointState, PointState> transformer,
			int sampleSize) {
		// The addition features act as the blockers. There is no progress and no limit.
		collectPoints(features, additionFeatures, points, flags, 0, base, sampleSize, null, 0, transformer, null);
	}

	/**
	 * The point of the cloud nearest to the ray from position along direction, at most maxOffset from the ray and
	 * maxDistance from the position, that passes the features (combined with the operator), lies in no addition
	 * feature and passes the filter; null when none does.
	 */
	@Override
	public PointState createRow(DoublePoint3 position, DoubleVector3 direction, double maxOffset, double maxDistance,
			float scale, boolean base, int kind, int flags, Candidate candidate, boolean withDistance,
			List<AbstractMapFeature> features, SetOperator operator, List<AbstractMapFeature> additionFeatures,
			Predicate<PointState> filter) {
		DoubleVector3 axis = new DoubleVector3(direction);
		// A zero direction gives no ray, so nothing is found.
		if (axis.length() == 0)
			return null;
		axis.normalize();
		PointState[] best = new PointState[1];
		// A maxOffset of 0 or below means any distance from the ray.
		double[] bestOffset = { maxOffset > 0 ? maxOffset : Double.POSITIVE_INFINITY };
		List<AbstractMapFeature> all = features == null ? null : new ArrayList<>(features);
		walk(all, additionFeatures, base, flags, 1, 0, 0, 0, null, 0,
				null, point -> {
					if (filter != null && !filter.test(point))
						return;
					// With INTERSECTION, a point must lie in every feature, on top of the walk's
					// own test.
					if (operator == SetOperator.INTERSECTION && all != null)
						for (AbstractMapFeature feature : all)
							if (!feature.containsPoint(point.getX(), point.getY(), point.getZ(), host))
								return;
					double dx = point.getX() - position.x;
					double dy = point.getY() - position.y;
					double dz = point.getZ() - position.z;
					double along = dx * axis.x + dy * axis.y + dz * axis.z;
					// Points behind the position never count; a maxDistance of 0 or below means no
					// limit along the ray.
					if (along < 0 || (maxDistance > 0 && along > maxDistance))
						return;
					// The distance from the ray by Pythagoras: for (3,4,0) from the origin along
					// x, along is 3 and offset is sqrt(25 - 9) = 4. max(0, …) keeps rounding from
					// going below zero.
					double offset = Math.sqrt(Math.max(0, dx * dx + dy * dy + dz * dz - along * along));
					// With <=, a later point at the same offset replaces the earlier one.
					if (offset <= bestOffset[0]) {
						bestOffset[0] = offset;
						best[0] = new BasePoint(point);
					}
				});
		return best[0];
	}

	// ---------------------------------------------------------------- tree payload

	@Override
	public Stream<PropertyKey> streamChildren() {
		return Stream.empty();
	}

	@Override
	public Object lookupProperty(String key, String... context) {
		return null;
	}

	@Override
	public Collection<MenuEntry> findLinks(MenuContext context) {
		return List.of();
	}

	@Override
	public NodePayload copy() {
		// The copy shares the settings object and has no campaign; its tree is loaded again on
		// first use.
		Indexer copy = new Indexer(settings, enabled);
		copy.names.addAll(names);
		copy.roots.addAll(roots);
		return copy;
	}
}
