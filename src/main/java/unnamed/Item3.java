package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import app.render.Helpers;
import app.render.IsolationFilter;
import app.render.IsolationMode;
import geom.DoublePoint3;
import geom.Matrix4;

/**
 * A point cloud placed in the scene: the converted cloud (or other project content) it shows, the matrix that places
 * it, its name and bounds, the shape or import that owns it, and the isolate/exclude filters that clip what it shows
 * (analysis boxes, routes, selections). The application's own filters (the view's isolate/exclude menu) live in the
 * one {@link Helpers} that {@link #getHelpers()} hands out.
 */
public class Item3 {

	/**
	 * One Helpers serves every Item3, so the application's filters apply to all clouds alike.
	 */
	private static final Helpers helpers = new Helpers();

	private ProjectContent content;
	private Matrix4 transform;
	private Matrix4 sourceTransform;
	private boolean visible;
	private String name;
	private Object owner;
	private BoundingBox2 bounds;
	private ConverterBase hiddenSource;
	private final List<AbstractMapFeature> filters = new ArrayList<>();

	/**
	 * @param source  the cloud (a ConverterBase) or other project content shown
	 * @param matrix  the placement (null: as stored)
	 * @param visible whether the item is shown
	 * @param name    its name
	 */
	public Item3(ProjectContent source, Matrix4 matrix, boolean visible, String name) {
		this.content = source;
		// A new Matrix4 is made from the argument rather than holding it. Null means the cloud is
		// placed as stored.
		this.transform = matrix == null ? null : new Matrix4(matrix);
		this.visible = visible;
		this.name = name;
	}

	public Item3(ProjectContent source, String name) {
		this(source, null, true, name);
	}

	// ---------------------------------------------------------------- the application's filters

	/** The filters of the view that every cloud obeys (one for the application). */
	public static Helpers getHelpers() {
		return helpers;
	}

	/** Isolates or excludes the points of the clouds by a shape, or (NONE) takes its filter off. */
	public static void applyMode(Node7 shape, IsolationMode mode) {
		// A wrapper carries its mode itself, so the mode is set on it and it is registered again.
		// Other shapes go through the shared helpers with their campaign.
		if (shape instanceof WrapperItem wrapper) {
			wrapper.setMode(mode);
			helpers.register(wrapper);
			return;
		}
		helpers.apply(shape, shape.getCampaign(), mode);
	}

	/** Sets the filter a shape asks for by its own mode (an isolating wrapper's). */
	public static void register(Node7 shape) {
		// Shapes other than wrappers have no mode of their own, so nothing is registered for them.
		if (shape instanceof WrapperItem wrapper)
			helpers.register(wrapper);
	}

	/**
	 * The isolating wrapper of the campaign whose box holds the target point (the one nearest to it within
	 * maxDistance when several do), or null.
	 */
	public static WrapperItem findItem(Campaign campaign, BoundingBox2 bounds, DoublePoint3 target, double maxDistance) {
		// Starting at maxDistance means a wrapper farther off is never returned. Because of <=, a
		// tie goes to the later filter.
		WrapperItem best = null;
		double bestDistance = maxDistance;
		for (AbstractMapFeature filter : helpers.getFilters()) {
			if (!(filter.getSource() instanceof WrapperItem wrapper) || wrapper.getCampaign() != campaign)
				continue;
			if (bounds != null && !wrapper.intersectsBox(bounds))
				continue;
			// Without a target every candidate scores 0, so the last matching wrapper wins.
			double distance = target == null ? 0 : wrapper.distanceTo(target.x, target.y, target.z);
			if (distance <= bestDistance) {
				best = wrapper;
				bestDistance = distance;
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- what it shows

	/** The converted cloud shown, or null when the item shows other content. */
	public ConverterBase getSource() {
		// Content that is not a ConverterBase gives null here, though getContent still returns it.
		return content instanceof ConverterBase converter ? converter : null;
	}

	public void setSource(ConverterBase source) {
		this.content = source;
	}

	public ProjectContent getContent() {
		return content;
	}

	/** The root node of the cloud shown, or null. */
	public Feed getRoot() {
		ConverterBase source = getSource();
		return source == null ? null : source.getRoot();
	}

	/** The campaign the cloud belongs to (its frame). */
	public Campaign getDocument() {
		ConverterBase source = getSource();
		return source != null ? source.getCampaign() : null;
	}

	/** The frame the cloud's points are given in: the campaign's. */
	public Options2 getCoordinateSystem() {
		return getDocument();
	}

	public Options2 getOptions() {
		return getCoordinateSystem();
	}

	/** The frame the item's scene is given in (its campaign's). */
	public Options2 getScene() {
		return getCoordinateSystem();
	}

	/** A node filter as seen from this item: placed by the item's frame and matrix. */
	public Filter3 apply(Filter3 filter) {
		// A null filter stays null. Otherwise it is offset by the campaign's frame and the current
		// matrix.
		return filter == null ? null : filter.withOffset(getOptions(), getTransform());
	}

	/** The culling filter of a view, placed for this item. */
	public Filter3 createCache(AdaptiveCullNode cull) {
		return apply(cull);
	}

	/**
	 * Walks the nodes of the shown cloud depth first: a node's children are visited where the predicate accepts
	 * the node.
	 */
	public Visitor getVisitor() {
		return accept -> {
			// An explicit stack instead of recursion keeps deep trees off the call stack.
			java.util.ArrayDeque<Feed> stack = new java.util.ArrayDeque<>();
			Feed root = getRoot();
			if (root != null)
				stack.push(root);
			while (!stack.isEmpty()) {
				Feed node = stack.pop();
				// A rejected node is skipped with its whole subtree, though the node itself was
				// still offered to the predicate.
				if (!accept.test(node))
					continue;
				// Pushing octants 7 down to 0 pops them from 0 upward, so siblings are visited in
				// octant order.
				for (int octant = 7; octant >= 0; octant--) {
					Feed child = node.getChild(octant);
					if (child != null)
						stack.push(child);
				}
			}
		};
	}

	/** The top tile of the shown cloud (its level-of-detail tree), or null. */
	public CachedShape getHierarchy() {
		return getRoot() instanceof CachedShape root ? root : null;
	}

	/** A walk over the nodes of a cloud. */
	@FunctionalInterface
	public interface Visitor {
		void visit(Predicate<Object> accept);
	}

	/** The placement of the cloud (null: as stored). */
	public Matrix4 getTransform() {
		return transform;
	}

	/** Places the cloud; source is the placement of the stored data where it has its own (null: none). */
	public void setTransform(Matrix4 matrix, Matrix4 source) {
		// Both matrices are replaced together, and a null source clears the old source placement.
		this.transform = matrix == null ? null : new Matrix4(matrix);
		this.sourceTransform = source == null ? null : new Matrix4(source);
	}

	public Matrix4 getSourceTransform() {
		return sourceTransform;
	}

	public BoundingBox2 getBounds() {
		// A box that was set wins. Otherwise the cloud's own bounds are used, or an empty box when
		// no cloud is shown.
		if (bounds != null)
			return bounds;
		ConverterBase source = getSource();
		return source != null ? source.getBounds(true) : new BoundingBox2();
	}

	public void setBounds(BoundingBox2 bounds) {
		this.bounds = bounds == null ? null : new BoundingBox2(bounds);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** The shape or import that owns the item. */
	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	/**
	 * Hides (or shows again) a cloud while this item shows it in its place: an import shows its converted points
	 * instead of the source cloud's.
	 */
	public void setHiddenSource(ConverterBase source, boolean hidden) {
		// A different cloud hidden earlier is turned back on first, so this item keeps at most one
		// cloud hidden.
		if (hiddenSource != null && hiddenSource != source)
			hiddenSource.setEnabled(true);
		// With hidden false the item forgets the cloud and the cloud is enabled again.
		hiddenSource = hidden ? source : null;
		if (source != null)
			source.setEnabled(!hidden);
	}

	public ConverterBase getHiddenSource() {
		return hiddenSource;
	}

	// ---------------------------------------------------------------- the item's own filters

	/** The filters that clip what the item shows. */
	public synchronized List<AbstractMapFeature> getFeatures() {
		// A copy is handed out, so callers can iterate it while the filters change on another
		// thread.
		return Collections.unmodifiableList(new ArrayList<>(filters));
	}

	/** Replaces the filters (an import's isolate tree and its excluded selections). */
	public synchronized void setFilters(List<? extends AbstractMapFeature> features) {
		filters.clear();
		if (features != null)
			filters.addAll(features);
	}

	/** Clips the item by a volume in the campaign's frame; the volume's earlier filter is replaced. */
	public synchronized void isolate(ImplicitFunction volume, Campaign frame, IsolationMode mode) {
		// There is at most one filter per volume: the old one goes first. A null or NONE mode then
		// just leaves it removed.
		filters.removeIf(f -> f.getSource() == volume);
		if (volume != null && mode != null && mode != IsolationMode.NONE)
			filters.add(new IsolationFilter(volume, frame, mode));
	}

	public void add(ImplicitFunction volume, Campaign frame, IsolationMode mode) {
		isolate(volume, frame, mode);
	}

	/** Clips the item by an analysis box in the frame of its own campaign. */
	public void setAnalysis(Analysis analysis, IsolationMode mode) {
		// A null analysis also passes a null frame. Nothing is added, and any filter whose source
		// is null is removed.
		isolate(analysis, analysis == null ? null : analysis.getCampaign(), mode);
	}

	/** Takes a volume's filter off. */
	public synchronized boolean remove(ImplicitFunction volume) {
		// Returns whether any filter was taken off.
		return filters.removeIf(f -> f.getSource() == volume);
	}

	public boolean unisolate(Renderable renderable) {
		return removeRenderable(renderable);
	}

	public synchronized boolean removeRenderable(Renderable renderable) {
		return filters.removeIf(f -> f.getSource() == renderable);
	}

	/**
	 * Whether a point passes the item's filters: outside every excluding one and inside every isolating one (and
	 * the application's filters).
	 */
	public boolean accepts(PointState point) {
		// This iterates a snapshot taken under the lock, so the point tests themselves run
		// unlocked.
		for (AbstractMapFeature filter : getFeatures()) {
			// Disabled filters, and those without a point test, are passed over.
			if (!filter.isEnabled())
				continue;
			Predicate<PointState> test = filter.asFilter();
			if (test != null && !test.test(point))
				return false;
		}
		// The item's own filters are checked first, and the application's helpers have the last
		// word.
		return helpers.accepts(point);
	}

	// ---------------------------------------------------------------- the nodes shown

	/** The levels of the shown cloud's octree: its root's size and its deepest level. */
	public OctreeLevels getLevels() {
		Feed root = getRoot();
		// With no cloud shown, the size and both levels are zero.
		if (root == null)
			return new OctreeLevels(0, 0, 0);
		BoundingBox2 bounds = root.getBounds(true);
		int deepest = root.getLevel();
		// Every node of the tree is walked to find the deepest level, so the cost grows with the
		// tree.
		for (Feed node : getItems())
			deepest = Math.max(deepest, node.getLevel());
		// An invalid root box reports size 0, but the levels are still given.
		return new OctreeLevels(BoundingBox2.isValid(bounds) ? bounds.getLargestSide() : 0, root.getLevel(), deepest);
	}

	/** The nodes of the shown cloud, root first, level by level. */
	public List<Feed> getItems() {
		List<Feed> nodes = new ArrayList<>();
		Feed root = getRoot();
		if (root != null)
			nodes.add(root);
		// The list grows while it is read, so it serves as the queue of a breadth-first walk: the
		// root, then its children in octant order, and so on.
		for (int i = 0; i < nodes.size(); i++)
			for (int octant = 0; octant < 8; octant++) {
				Feed child = nodes.get(i).getChild(octant);
				if (child != null)
					nodes.add(child);
			}
		return nodes;
	}

	/** Finds the nodes of the shown cloud that the item's filters keep. */
	public ShapeIndex getShapeIndex() {
		return new ShapeIndex(getPickPredicate());
	}

	/** Which nodes a pick may walk: those that meet a box kept by the item's filters. */
	public Predicate<Feed> getPickPredicate() {
		return node -> {
			BoundingBox2 box = node.getBounds(true);
			for (AbstractMapFeature filter : getFeatures()) {
				if (!filter.isEnabled())
					continue;
				// An excluding filter drops a box lying wholly inside its volume, and an isolating
				// one drops a box lying wholly outside. Partly covered boxes are always kept.
				Containment c = filter.getSource().classify(box);
				boolean excludes = filter instanceof IsolationFilter i && i.getIsolationMode() == IsolationMode.EXCLUDE;
				if (excludes ? c == Containment.INCLUDED : c == Containment.EXCLUDED)
					return false;
			}
			return true;
		};
	}

	/**
	 * The point filter of a node of the cloud shown (the key of its entries in the node): {@link Helpers#REJECT_ALL}
	 * when the item's filters leave no point of the node's box ({@link #getPickPredicate()}), null when neither the
	 * item nor the application filters anything, else {@link #accepts(PointState)}.
	 */
	@SuppressWarnings("unchecked")
	public <T extends PointState> Predicate<T> predicateFor(Feed node) {
		// A node whose box the filters rule out gets the shared reject-all test, with no check per
		// point.
		if (node != null && !getPickPredicate().test(node))
			return Helpers.REJECT_ALL;
		// Null means every point passes, because neither the item nor the application filters
		// anything.
		if (getFeatures().isEmpty() && helpers.getFilters().isEmpty())
			return null;
		// Each point goes through accepts, which reads the filters when the test runs, not when it
		// is made.
		return point -> accepts(point);
	}
}
