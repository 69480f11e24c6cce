package app.render;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import unnamed.AbstractMapFeature;
import unnamed.BoundingBox2;
import unnamed.Campaign;
import unnamed.Candidate;
import unnamed.ClipVolume;
import unnamed.Containment;
import unnamed.Feed;
import unnamed.ImplicitFunction;
import unnamed.LineDrawer;
import unnamed.Node7;
import unnamed.Options2;
import unnamed.PointState;
import unnamed.SceneElement;
import unnamed.SetOperator;
import unnamed.Settings3;
import unnamed.WrapperItem;

/**
 * The display filters of the point clouds: the isolate/exclude filters the user sets on shapes (one list for the
 * application, combined with one set operator), and the predicates that the cloud nodes build of clip volumes and
 * filters while they collect their points.
 */
public class Helpers {

	/** A filter that keeps no point: a node handed it is skipped whole. */
	@SuppressWarnings("rawtypes")
	public static final Predicate REJECT_ALL = point -> false;

	/** The filter of a node that lies wholly outside what is shown. */
	@SuppressWarnings("rawtypes")
	public static final Predicate EXCLUDED = REJECT_ALL;

	/**
	 * This holds at most one filter per volume, because addFilter replaces by source identity. It
	 * is read and changed only under this object's lock.
	 */
	private final List<AbstractMapFeature> filters = new ArrayList<>();
	/**
	 * Never null, because setOperator turns null into INTERSECTION.
	 */
	private SetOperator operator = SetOperator.INTERSECTION;

	// ---------------------------------------------------------------- the user's filters

	public synchronized List<AbstractMapFeature> getFilters() {
		// This is a copy, so callers can iterate or prune it (as buildFilter does) without holding
		// the lock or changing the filters.
		return new ArrayList<>(filters);
	}

	public synchronized SetOperator getOperator() {
		return operator;
	}

	/** How several isolating filters combine: the points in any (UNION) or in all (INTERSECTION) of them. */
	public synchronized void setOperator(SetOperator operator) {
		this.operator = operator != null ? operator : SetOperator.INTERSECTION;
	}

	/** Adds a filter; one that had the same volume is replaced. */
	public synchronized void addFilter(AbstractMapFeature filter) {
		if (filter == null)
			return;
		// Sources are compared by identity, not equals(), so an equal but distinct volume keeps
		// its own filter.
		filters.removeIf(f -> f.getSource() == filter.getSource());
		filters.add(filter);
	}

	/** The filter set on a shape, or null. */
	public synchronized AbstractMapFeature lookupFeature(Node7 node) {
		// A shape matches a filter whose source or map it is. A null node matches only a filter
		// with a null source.
		for (AbstractMapFeature filter : filters)
			if (filter.getSource() == node || node != null && filter.getMap() == node)
				return filter;
		return null;
	}

	/** Sets a volume to isolate or exclude the points in the frame of the campaign; NONE takes its filter off. */
	public void apply(ImplicitFunction volume, Campaign campaign, IsolationMode mode) {
		if (volume == null)
			return;
		if (mode == null || mode == IsolationMode.NONE) {
			remove(volume);
			return;
		}
		// The campaign must be an Options2 or null; any other kind fails the cast.
		addFilter(new IsolationFilter(volume, (Options2) campaign, mode));
	}

	/** Takes the filters of a volume off. */
	public synchronized boolean remove(ImplicitFunction volume) {
		return filters.removeIf(f -> f.getSource() == volume);
	}

	/** Takes every filter off. */
	public synchronized void deselectAll() {
		filters.clear();
	}

	/** Sets the filter of an isolating wrapper after its mode or its visibility changed. */
	public void register(WrapperItem item) {
		if (item == null)
			return;
		// A hidden wrapper takes its filter off, just as mode NONE does.
		apply(item, item.getCampaign(), item.isVisible() ? item.getMode() : IsolationMode.NONE);
	}

	public void registerElement(SceneElement element) {
		if (element instanceof WrapperItem item)
			register(item);
	}

	/** Whether a point passes the enabled filters: inside the isolating ones (as the operator combines them), outside the others. */
	public boolean accepts(PointState point) {
		List<AbstractMapFeature> isolating = new ArrayList<>();
		List<AbstractMapFeature> excluding = new ArrayList<>();
		SetOperator op;
		// The filters are split under the lock and tested outside it, so slow volume tests never
		// block changes to the filters.
		synchronized (this) {
			op = operator;
			for (AbstractMapFeature filter : filters) {
				if (!filter.isEnabled())
					continue;
				// Any filter that is not an excluding IsolationFilter counts as isolating.
				if (filter instanceof IsolationFilter i && i.getIsolationMode() == IsolationMode.EXCLUDE)
					excluding.add(filter);
				else
					isolating.add(filter);
			}
		}
		// Exclusion wins: a point inside any excluding filter is rejected even when isolating
		// filters hold it.
		for (AbstractMapFeature filter : excluding)
			if (filter.getSource().test(point))
				return false;
		// With no isolating filters, every point that no excluding filter holds passes.
		if (isolating.isEmpty())
			return true;
		boolean union = op == SetOperator.UNION;
		for (AbstractMapFeature filter : isolating) {
			boolean inside = filter.getSource().test(point);
			if (union && inside)
				return true;
			if (!union && !inside)
				return false;
		}
		// The loop ended undecided. With UNION the point was in none of the filters, so it fails;
		// with INTERSECTION it was in all of them, so it passes.
		return !union;
	}

	// ---------------------------------------------------------------- predicates of the cloud nodes

	/** The settings a shape keeps for a filter kind (its attribute of that name), or null. */
	public static Settings3 readSettings(Node7 node, String kind) {
		if (node == null || kind == null)
			return null;
		Object value = node.getMetadataMap().get(kind);
		if (value instanceof Settings3 settings)
			return settings;
		// Any other value is parsed from its string form.
		return value == null ? null : LineDrawer.parse(value.toString());
	}

	/**
	 * The point filter of a pick: the caller's predicate, and for a pick limited to a candidate the points near
	 * its place. Scope and mode come from the pick request; a null scope keeps the predicate as it is.
	 */
	public static <T extends PointState> Predicate<T> forCandidate(Predicate<T> predicate, Candidate candidate,
			Object scope, Object mode) {
		return predicate;
	}

	/**
	 * The point filter of a node of the given world bounds: {@link #REJECT_ALL} when the box lies outside the clip
	 * volumes (any of them with UNION, all of them otherwise) or inside one of the other (cutting) volumes, else the
	 * points that pass the same test, and the caller's predicate; null when nothing filters.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends PointState> Predicate<T> forVolumes(List<ClipVolume> volumes, List<ClipVolume> otherVolumes,
			SetOperator operator, Predicate<T> predicate, BoundingBox2 worldBounds, Campaign frame) {
		boolean clips = volumes != null && !volumes.isEmpty();
		boolean cuts = otherVolumes != null && !otherVolumes.isEmpty();
		if (!clips && !cuts)
			return predicate;
		// The whole node is tested first, so a node that fails is skipped without testing its
		// points.
		if (worldBounds != null && !keeps(volumes, otherVolumes, operator, worldBounds, frame))
			return REJECT_ALL;
		Predicate<T> byVolumes = point -> {
			// Each point is tested as a zero-size box at its position, through the same test as
			// the node bounds.
			BoundingBox2 spot = new BoundingBox2(point.getPoint3d(), point.getPoint3d());
			return keeps(volumes, otherVolumes, operator, spot, frame);
		};
		// The volume test runs first, so the caller's predicate sees only the points it keeps.
		return predicate == null ? byVolumes : byVolumes.and(predicate);
	}

	private static boolean keeps(List<ClipVolume> volumes, List<ClipVolume> otherVolumes, SetOperator operator,
			BoundingBox2 box, Campaign frame) {
		if (volumes != null && !volumes.isEmpty()) {
			boolean union = operator == SetOperator.UNION;
			// The test starts true for INTERSECTION, where every volume must meet the box, and
			// false for UNION, where one is enough.
			boolean kept = !union;
			for (ClipVolume volume : volumes) {
				boolean meets = volume.intersects(box, frame);
				kept = union ? kept || meets : kept && meets;
			}
			if (!kept)
				return false;
		}
		// Any cutting volume the box meets rejects it.
		if (otherVolumes != null)
			for (ClipVolume volume : otherVolumes)
				if (volume.intersects(box, frame))
					return false;
		return true;
	}

	/**
	 * The point filter of a cloud node of the given bounds in a region search: {@link #EXCLUDED} when the user's
	 * filters leave no point of the box (an excluding filter holds it whole, or the isolating ones, as the operator
	 * combines them, miss it), else the user's filters (null when there are none). The shown nodes, their options and
	 * the pick predicate are the caller's own tests of the node.
	 */
	@SuppressWarnings("unchecked")
	public static Predicate<PointState> buildFilter(List<Feed> shown, Object options, Predicate<Feed> pickPredicate,
			BoundingBox2 bounds, Campaign frame) {
		// Without the application's helpers there is no filter at all.
		Helpers helpers = unnamed.Item3.getHelpers();
		if (helpers == null)
			return null;
		List<AbstractMapFeature> active = helpers.getFilters();
		// Pruning the copy leaves the helpers' own list untouched.
		active.removeIf(f -> !f.isEnabled());
		if (active.isEmpty())
			return null;
		if (bounds != null) {
			boolean union = helpers.getOperator() == SetOperator.UNION;
			int isolating = 0;
			int missed = 0;
			for (AbstractMapFeature filter : active) {
				// Only whole-box answers decide here; any other answer is left to the per-point
				// test.
				Containment c = filter.getSource().classify(bounds);
				if (filter instanceof IsolationFilter i && i.getIsolationMode() == IsolationMode.EXCLUDE) {
					if (c == Containment.INCLUDED)
						return EXCLUDED;
				} else {
					isolating++;
					if (c == Containment.EXCLUDED)
						missed++;
				}
			}
			// For example, with three isolating filters, UNION excludes the node only when all
			// three miss it, while INTERSECTION excludes it when one misses.
			if (isolating > 0 && (union ? missed == isolating : missed > 0))
				return EXCLUDED;
		}
		// accepts reads the filters again on every call, so later changes to the filters reach
		// this predicate.
		return helpers::accepts;
	}
}
