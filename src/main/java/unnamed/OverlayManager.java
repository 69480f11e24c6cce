package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jogamp.java3d.Group;

/**
 * The point clouds a 3D view shows over its content (its overlay items): the cached octree nodes of each item's
 * cloud are drawn into a {@link Scene} of the overlay's own under the view's content group, level by level from the
 * root as long as the point budget of the view's display model lasts, in the display model's style, with the
 * overlay's point scale and opacity. The item lists set or removed can be taken back one by one.
 */
public class OverlayManager {

	/**
	 * This counter is shared by every overlay, so each overlay's scene gets its own id, starting
	 * at 1.
	 */
	private static final AtomicInteger nextSceneId = new AtomicInteger(1);

	private final AppearanceFactory context;
	private final StatsRecorder viewModel;
	private final int sceneId = nextSceneId.getAndIncrement();
	private final List<Item3> items = new ArrayList<>();
	/**
	 * These are copies of the item list taken before each change, and undo pops the newest. Only
	 * dispose empties them.
	 */
	private final Deque<List<Item3>> history = new ArrayDeque<>();
	/** The nodes drawn now, with the item each is drawn for (the key of its entry in the node). */
	private final Map<CachedShape, Item3> drawn = new LinkedHashMap<>();
	private Scene scene;
	private float scale = 1f;
	private double alpha = 1d;

	/**
	 * @param items the items shown at first, or null
	 * @param context the view's canvas (its content group holds the overlay)
	 * @param viewModel the view's display model: point style and budget
	 */
	public OverlayManager(List<Item3> items, AppearanceFactory context, StatsRecorder viewModel) {
		this.context = context;
		this.viewModel = viewModel;
		// A null list and null entries are skipped, so items never holds null.
		if (items != null) {
			for (Item3 item : items) {
				if (item != null) {
					this.items.add(item);
				}
			}
		}
	}

	/** Shows the items, in place of those shown (replace) or besides them. */
	public synchronized void setItems(List<Item3> items, boolean replace) {
		// A copy is pushed even when nothing changes, so an undo may bring back an identical list.
		history.push(new ArrayList<>(this.items));
		if (replace) {
			this.items.clear();
		}
		if (items != null) {
			for (Item3 item : items) {
				// Items already shown (by equals) are not added twice.
				if (item != null && !this.items.contains(item)) {
					this.items.add(item);
				}
			}
		}
		refresh(true);
	}

	/** Takes the items out of the overlay; refresh draws the overlay again at once. */
	public synchronized void removeItems(List<Item3> items, boolean refresh) {
		// An empty removal leaves no history entry, so it costs no undo.
		if (items == null || items.isEmpty()) {
			return;
		}
		history.push(new ArrayList<>(this.items));
		this.items.removeAll(items);
		if (refresh) {
			refresh(true);
		}
	}

	/** Takes back the last change of the items shown. */
	public synchronized void undo() {
		// With nothing to undo there is no redraw.
		if (history.isEmpty()) {
			return;
		}
		items.clear();
		items.addAll(history.pop());
		refresh(true);
	}

	/**
	 * Draws the visible items' clouds again (nodes beyond the point budget are taken out); not enabled: takes every
	 * drawn node out.
	 */
	public synchronized void refresh(boolean enabled) {
		GraphView graph = GraphView.of(context);
		// While updates are frozen, an overlay that is already drawn stays as it is. A disabled
		// refresh still clears, and an empty overlay is still drawn.
		if (enabled && GraphView.freezeUpdate.get() && !drawn.isEmpty()) {
			return;
		}
		long started = System.nanoTime();
		Map<CachedShape, Item3> wanted = new LinkedHashMap<>();
		// A null target (disabled, or no content group yet) means every drawn node is taken out
		// below.
		Scene target = enabled ? getScene() : null;
		// This is a one-element array so the traversal lambda can add to it.
		long[] used = { 0 };
		if (target != null) {
			long budget = viewModel != null ? viewModel.getLimit() : StatsRecorder.DEFAULT_MAX_POINTS;
			for (Item3 item : items) {
				ConverterBase source = item.isVisible() ? item.getSource() : null;
				CachedShape root = source != null ? source.getRoot() : null;
				if (root == null) {
					continue;
				}
				root.traverse(graph != null ? graph.getWalkMethod() : Strategy.BREADTH_FIRST, node -> {
					// A node that would pass the budget is refused. With 900 of 1000 points used,
					// a 200-point node is not drawn.
					if (!(node instanceof CachedShape shape) || used[0] + shape.getPointCount() > budget) {
						return false;
					}
					// Levels the graph leaves out take no budget. The walk goes on through levels
					// above the range start and stops at those past it.
					if (graph != null && !graph.drawsLevel(shape.getDepth())) {
						return shape.getDepth() < graph.getRangeStart();
					}
					used[0] += shape.getPointCount();
					wanted.put(shape, item);
					return true;
				});
			}
		}
		// A node is taken out only when it is no longer wanted for the same item (compared by
		// identity). Removal goes through the current scene, so this must run before the scene is
		// dropped.
		for (Map.Entry<CachedShape, Item3> node : drawn.entrySet()) {
			if (wanted.get(node.getKey()) != node.getValue() && scene != null) {
				node.getKey().remove(node.getValue(), scene);
			}
		}
		// drawn is rebuilt from wanted, and nodes still wanted go through updateEntry again
		// instead of being removed.
		drawn.clear();
		if (target == null) {
			return;
		}
		short sourceIndex = 0;
		for (Map.Entry<CachedShape, Item3> entry : wanted.entrySet()) {
			CachedShape node = entry.getKey();
			// Only nodes that updateEntry accepts count as drawn, so later removals and setAlpha
			// reach just those.
			if (node.updateEntry(entry.getValue(), target, viewModel, sourceIndex, Containment.INCLUDED, true,
					(int) (viewModel != null ? viewModel.getLimit() : StatsRecorder.DEFAULT_MAX_POINTS))) {
				drawn.put(node, entry.getValue());
				PointShape shape = node.findBranch(entry.getValue(), target);
				if (shape != null) {
					// New branches take the current opacity, because setAlpha only reaches nodes
					// drawn at the time it runs.
					shape.setOpacity(alpha);
				}
			}
		}
		if (graph != null) {
			// This records the points drawn and the nanoseconds the refresh took.
			graph.record(used[0], System.nanoTime() - started);
		}
		context.repaint();
	}

	/** Takes every drawn node out and forgets the items. */
	public synchronized void dispose() {
		// This must come before the scene is dropped, since taking nodes out goes through it.
		refresh(false);
		items.clear();
		history.clear();
		scene = null;
	}

	/** Picks the point style the overlay (and the view) draws with. */
	public void setIndex(int index) {
		if (viewModel != null) {
			viewModel.setIndex(index);
		}
		refresh(true);
	}

	/**
	 * Draws the points at the scale.
	 * @return false when the scale is not applied (not positive, or the one drawn with)
	 */
	public synchronized boolean setScale(float scale) {
		// !(scale > 0) also turns away NaN.
		if (!(scale > 0) || scale == this.scale) {
			return false;
		}
		// Order matters: take the nodes out with the old scene, drop the scene so getScene builds
		// one at the new scale, then draw again.
		refresh(false);
		this.scale = scale;
		scene = null;
		refresh(true);
		return true;
	}

	/** Draws the points with the opacity (0 clear .. 1 opaque). */
	public synchronized void setAlpha(double alpha) {
		// The value is clamped (1.5 gives 1, -0.2 gives 0) and kept even without a scene, so the
		// next refresh uses it.
		this.alpha = Math.max(0d, Math.min(1d, alpha));
		if (scene == null) {
			return;
		}
		for (Map.Entry<CachedShape, Item3> node : drawn.entrySet()) {
			PointShape shape = node.getKey().findBranch(node.getValue(), scene);
			if (shape != null) {
				shape.setOpacity(this.alpha);
			}
		}
		context.repaint();
	}

	/** @return the overlay's scene, made under the view's content group at first use; null while there is none */
	public Scene getScene() {
		if (scene == null) {
			Group content = context != null ? context.getSceneGroup() : null;
			if (content == null) {
				return null;
			}
			// The point size is at least 1: size 2 at scale 0.3 gives 0.6, which is raised to 1.
			double maxPointSize = Math.max(1d, PointShape.getPointAttributes().getPointSize() * scale);
			scene = new Scene(sceneId, context.getCamera(), content, scale, 1d, maxPointSize);
		}
		return scene;
	}
}
