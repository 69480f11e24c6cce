package unnamed;

import geom.DoublePoint3;
import geom.Matrix4;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

/**
 * The nodes of one project that the 3D scene shows. Each shown node has its own branch
 * ({@link IdentifiedBranchGroup}) under the view's group; nodes are added and removed in batches
 * that {@link #commit()} puts into the live scene.
 */
public class NodeView {

	private final Campaign campaign;
	private final Scene3DView scene;
	private final BranchGroup group = new BranchGroup();
	/** Places the nodes' branches (in the project's local coordinates) in the world. */
	private final TransformGroup placement = new TransformGroup();
	/**
	 * Its key set is the set of shown nodes. Insertion order is kept, so visits, picks and counts
	 * follow it, and a refreshed node moves to the end.
	 */
	private final Map<Node7, IdentifiedBranchGroup> shown = new LinkedHashMap<>();
	/**
	 * These are batches for commit(). remove() takes a branch out of toAdd, so a branch queued and
	 * then removed before a commit never enters the scene.
	 */
	private final List<IdentifiedBranchGroup> toAdd = new ArrayList<>();
	private final List<IdentifiedBranchGroup> toRemove = new ArrayList<>();
	private final Set<Node7> selection = new HashSet<>();
	private final List<Node7> hovered = new ArrayList<>();
	private final List<Node7> highlighted = new ArrayList<>();
	private List<Integer> indices = new ArrayList<>();
	private boolean visible = true;
	/**
	 * Set by state changes; update() commits only when it is set, and commit() clears it.
	 */
	private boolean dirty;
	private List<RenderMode> modes = new ArrayList<>();
	private CameraMode cameraMode = CameraMode.NOP;
	/**
	 * The node LOOKAT aims at. It is set by updateNode even when the node then ends up not shown.
	 */
	private Node7 lastUpdated;
	/** the groups the item clouds' points are shown in by this view, by item; none until a group is put for an item */
	private final Map<Item3, TransformableGroup> itemPoints = new LinkedHashMap<>();

	public NodeView(Campaign campaign, Scene3DView scene) {
		this.campaign = campaign;
		this.scene = scene;
		// Java 3D refuses these changes on a live group unless the capability was set before it
		// went live.
		group.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		group.setCapability(Group.ALLOW_CHILDREN_WRITE);
		group.setCapability(Group.ALLOW_CHILDREN_READ);
		group.setCapability(BranchGroup.ALLOW_DETACH);
		group.setCapability(Node.ALLOW_PICKABLE_WRITE);
		placement.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		placement.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		placement.setCapability(Group.ALLOW_CHILDREN_WRITE);
		placement.setCapability(Group.ALLOW_CHILDREN_READ);
		group.addChild(placement);
		// Places the nodes at the project's placement from the start.
		applyTransform(getTransform());
	}

	public Campaign getCampaign() { return campaign; }

	public BranchGroup getGroup() { return group; }

	/** @return the local-to-world matrix of the project the view shows (its nodes sit in the project's coordinates) */
	public Matrix4 getTransform() { return Projector.toWorldMatrix(campaign); }

	/** A drag of the project's placement starts: its nodes are not picked until it ends. */
	public void beginTransform(Matrix4 matrix) {
		// Must be paired with endTransform, which turns picking back on.
		group.setPickable(false);
		applyTransform(matrix);
	}

	/** The project's placement moved during a drag: the nodes follow it. */
	public void updateTransform(Matrix4 matrix, EventWrapper2 event) {
		applyTransform(matrix);
	}

	/** The drag ended (or was abandoned) at the placement: the nodes are picked again. */
	public void endTransform(Matrix4 matrix) {
		applyTransform(matrix);
		group.setPickable(true);
	}

	/** Puts the nodes at the project's placement (its local-to-world matrix; none: where they are). */
	public void applyTransform(Matrix4 matrix) {
		if (matrix != null)
			placement.setTransform(new Transform3D(matrix));
	}

	/** @return where the project's local origin lies in the world (the offset of its local bounds) */
	public DoublePoint3 getPosition() { return campaign != null ? campaign.getOrigin(true) : new DoublePoint3(); }

	/** @return whether the view shows its project (not when its render modes say DISABLED) */
	public boolean isActive() { return visible && !shown.isEmpty() && !modes.contains(RenderMode.DISABLED); }

	/** Takes the render modes the view's nodes are shown in. */
	public void setModes(List<RenderMode> modes) {
		// The list is copied, so later changes to the caller's list do not reach the view; null
		// means no modes.
		this.modes = modes != null ? new ArrayList<>(modes) : new ArrayList<>();
		dirty = true;
	}

	public List<RenderMode> getModes() { return modes; }

	/** @return the group the item cloud's points are shown in by this view, or null when it shows none for the item */
	public TransformableGroup findPoint(Item3 item) { return itemPoints.get(item); }

	/** As {@link #addItem}. */
	public void add(Item3 item, boolean now) { addItem(item, now); }

	/** Shows the item (a cloud or an analysis box over it) in this view, in a group of its own. */
	public void addItem(Item3 item, boolean now) {
		// An item is put once; a second add is ignored even if the first one was not attached.
		if (item == null || itemPoints.containsKey(item))
			return;
		TransformableGroup points = new TransformableGroup();
		points.setUserData(item);
		itemPoints.put(item, points);
		// An item not visible when added gets its group stored but not attached to placement.
		if (item.isVisible())
			placement.addChild(points);
	}

	/** Takes the render modes and, when they changed, rebuilds the branches of the shown nodes. */
	public void applyModes(List<RenderMode> modes) {
		// The old list is kept for the comparison, since setModes replaces the field. List
		// equality depends on order, so the same modes in another order also rebuild.
		List<RenderMode> before = this.modes;
		setModes(modes);
		if (!before.equals(this.modes)) {
			// Iterates a copy of the keys because refreshNode removes and re-puts entries in
			// shown. The rebuilt branches enter the scene only at the next commit.
			for (Node7 node : new ArrayList<>(shown.keySet()))
				refreshNode(node);
		}
	}

	/** @return how the camera follows the node updated last */
	public CameraMode getCameraMode() { return cameraMode; }

	/**
	 * Applies the camera mode to the node updated last: LOOKAT turns the view's camera to the centre of its bounds.
	 * @param labelsChanged whether the node's labels changed (the view is then refreshed)
	 * @param now whether the queued changes go into the scene at once
	 */
	public void applyCameraMode(CameraMode mode, boolean labelsChanged, boolean now) {
		cameraMode = mode != null ? mode : CameraMode.NOP;
		if (labelsChanged)
			invalidate();
		// Queued changes go in before the camera moves.
		if (now)
			commit();
		AppearanceFactory canvas = scene != null ? scene.getContext() : null;
		// Only LOOKAT moves the camera, and only towards a node that is still shown.
		if (cameraMode != CameraMode.LOOKAT || canvas == null || lastUpdated == null || !shown.containsKey(lastUpdated))
			return;
		BoundingBox2 bounds = lastUpdated.getBounds();
		if (BoundingBox2.isValid(bounds))
			canvas.moveTo(Projector.toWorld(bounds.getCenter(), getTransform()), false);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		dirty = true;
	}

	public boolean contains(Archive element) {
		return element instanceof Node7 node && shown.containsKey(node);
	}

	/**
	 * Queues the node's branch for the scene; a node hidden in the canvas's kind of view is not shown.
	 * @return the weight (point count) the node adds, 0 when it is shown already or hidden
	 */
	public int add(Node7 node, boolean now) {
		AppearanceFactory canvas = scene != null ? scene.getContext() : null;
		// Without a canvas the visibility check is skipped and the node is shown.
		if (node == null || shown.containsKey(node) || canvas != null && !node.isVisibleIn(canvas.getMode()))
			return 0;
		IdentifiedBranchGroup branch = new IdentifiedBranchGroup(node.getId());
		branch.setCapability(BranchGroup.ALLOW_DETACH);
		branch.setUserData(node);
		branch.setUserObject(this);
		NodeSlot<?> slot = SceneGraphFactory.generate(node, canvas);
		Node content = slot != null ? slot.getNode() : null;
		// Content that already has a parent is not added, because a Java 3D node takes only one
		// parent. The branch then stays empty.
		if (content != null && content.getParent() == null)
			branch.addChild(content);
		// The node is marked as shown even with an empty branch, so a second add returns 0.
		shown.put(node, branch);
		toAdd.add(branch);
		if (now)
			commit();
		return node.getWeight();
	}

	/** Queues the branch's removal from the scene. */
	public void remove(IdentifiedBranchGroup branch, boolean now) {
		if (branch == null)
			return;
		Node7 node = branch.getNodeData();
		if (node != null)
			shown.remove(node);
		// A branch not yet committed is dropped from the additions.
		toAdd.remove(branch);
		// The branch is queued even if it never entered the scene; commit skips branches that are
		// not under placement.
		toRemove.add(branch);
		if (now)
			commit();
	}

	public void removeNode(Node7 node, Object reason, boolean now) {
		IdentifiedBranchGroup branch = shown.get(node);
		if (branch != null)
			remove(branch, now);
		// The node leaves the selection even when it was not shown.
		selection.remove(node);
	}

	/** Puts the queued additions and removals into the scene. */
	public synchronized void commit() {
		// Removals run before additions, so a rebuilt node's old branch leaves before its new one
		// arrives.
		for (IdentifiedBranchGroup branch : toRemove)
			if (branch.getParent() == placement)
				placement.removeChild(branch);
		for (IdentifiedBranchGroup branch : toAdd)
			if (branch.getParent() == null)
				placement.addChild(branch);
		toRemove.clear();
		toAdd.clear();
		dirty = false;
	}

	/** Visits the shown nodes until the visitor returns false. */
	public void visitNodes(Predicate<Node7> visitor, boolean selectedOnly) {
		// Iterates a copy so the visitor may change what is shown.
		for (Node7 node : new ArrayList<>(shown.keySet())) {
			if (selectedOnly && !selection.contains(node))
				continue;
			if (!visitor.test(node))
				return;
		}
	}

	/** Visits the branches of the shown nodes. */
	public void visitGroups(Consumer<IdentifiedBranchGroup> visitor, boolean selectedOnly) {
		for (Map.Entry<Node7, IdentifiedBranchGroup> e : new ArrayList<>(shown.entrySet())) {
			if (selectedOnly && !selection.contains(e.getKey()))
				continue;
			visitor.accept(e.getValue());
		}
	}

	public Set<Node7> getSelection() { return new HashSet<>(selection); }

	public void setSelection(Set<Node7> nodes, boolean replace) {
		if (replace)
			selection.clear();
		// nodes must not be null.
		selection.addAll(nodes);
		dirty = true;
	}

	public boolean isSelected(Node7 node) { return selection.contains(node); }

	public void updateHighlights(java.util.Collection<Node7> hover, java.util.Collection<Node7> selected) {
		hovered.clear();
		if (hover != null)
			hovered.addAll(hover);
		highlighted.clear();
		if (selected != null)
			highlighted.addAll(selected);
		dirty = true;
	}

	public void resetHighlights(boolean items, boolean handles, boolean facets) {
		if (items)
			highlighted.clear();
		if (handles || facets)
			hovered.clear();
		dirty = true;
	}

	/**
	 * indices must not be null; the list is copied in, but getIndices hands out the view's own
	 * list.
	 */
	public void setIndices(List<Integer> indices) { this.indices = new ArrayList<>(indices); }

	public List<Integer> getIndices() { return indices; }

	/** @return the bounds of the (visible) shown nodes */
	public BoundingBox2 getBounds(boolean visibleOnly) {
		// Stays null when no counted node has valid bounds.
		BoundingBox2 bounds = null;
		for (Node7 node : shown.keySet()) {
			if (visibleOnly && !node.isVisible())
				continue;
			BoundingBox2 b = node.getBounds();
			if (!BoundingBox2.isValid(b))
				continue;
			if (bounds == null)
				bounds = new BoundingBox2(b);
			else
				bounds.union(b);
		}
		return bounds;
	}

	/**
	 * @return the hit on the nearest visible shown node that the request's ray meets within the request's range
	 *         (any distance for a range of 0 or less): its point in the project's local frame, the node as tag, the
	 *         node's edited vertex as handle and its vertex range; null when the ray meets none
	 */
	public Hit pick(PickRequest request) {
		if (!visible || request == null || request.ray == null)
			return null;
		// The ray is put into the project's local frame, so distances and the range are in local
		// units.
		DoublePoint3 origin = AppContext4.toLocal(request.ray.origin, null, getTransform());
		geom.DoubleVector3 direction = AppContext4.toLocal(request.ray.direction, null, getTransform());
		Hit best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Node7 node : new ArrayList<>(shown.keySet())) {
			if (!node.isVisible())
				continue;
			Record point = node.intersect(origin, direction);
			if (point == null)
				continue;
			double distance = Distances.distance(point.getPoint3d(), origin);
			// Ties keep the earlier node, NaN distances are skipped, and a range of 0 or less sets
			// no limit.
			if (Double.isNaN(distance) || distance >= bestDistance || (request.range > 0 && distance > request.range))
				continue;
			best = new Hit(point);
			best.setPayload(node, Payload.ITEM);
			best.tag = node;
			best.handle = node.getSelectedVertex();
			int vertices = node.getVertexCount();
			// 4 vertices give the range 0..3; no vertices give -1..-1.
			best.setRange(vertices > 0 ? 0 : -1, vertices - 1);
			bestDistance = distance;
		}
		return best;
	}

	/** @return the shown node whose branch the scene picks at the view point, or null */
	public Node7 findNodeAt(int x, int y) {
		AppearanceFactory canvas = scene != null ? scene.getContext() : null;
		if (canvas == null)
			return null;
		Hit hit = canvas.getCapture() != null ? canvas.getCapture().pickAt(x, y, null, false, false, 0, true) : null;
		Object tag = hit != null ? hit.getSource() : null;
		// A hit on a node that this view does not show gives null.
		return tag instanceof Node7 node && shown.containsKey(node) ? node : null;
	}

	public void refreshNode(Node7 node) {
		IdentifiedBranchGroup branch = shown.get(node);
		if (branch == null)
			return;
		// The removal is queued before the re-add and commit runs removals first, so the two
		// branches are never attached together. A node now hidden in the canvas's view is removed
		// and not added back.
		remove(branch, false);
		add(node, false);
	}

	public void updateNode(Node7 node, Object state, boolean select, boolean now, Object extra) {
		// Set before anything else, so the camera mode aims at this node even if it is not shown.
		lastUpdated = node;
		if (select)
			selection.add(node);
		if (shown.containsKey(node))
			refreshNode(node);
		else
			add(node, false);
		// With a CameraMode in extra, applyCameraMode commits (when now) before it moves the
		// camera.
		if (extra instanceof CameraMode mode)
			applyCameraMode(mode, false, now);
		else if (now)
			commit();
	}

	public void updateNodes(Set<Node7> nodes, boolean refresh, boolean now) {
		for (Node7 node : nodes)
			if (refresh || !shown.containsKey(node))
				updateNode(node, null, false, false, null);
		if (now)
			commit();
	}

	public void refreshOverlay(Node7 node) { dirty = true; }

	public void refreshContent() {
		for (Node7 node : new ArrayList<>(shown.keySet()))
			refreshNode(node);
		commit();
	}

	public void refreshView() { commit(); }

	public void refreshLight() { dirty = true; }

	public void update() {
		if (dirty)
			commit();
	}

	public void invalidate() { dirty = true; }

	public void repaint() {
		AppearanceFactory canvas = scene != null ? scene.getContext() : null;
		if (canvas != null)
			canvas.repaint();
	}

	/** Removes every shown node and item. */
	public void reset() {
		// Iterates a copy because remove() takes entries out of shown.
		for (IdentifiedBranchGroup branch : new ArrayList<>(shown.values()))
			remove(branch, false);
		for (TransformableGroup points : itemPoints.values())
			if (points.getParent() == placement)
				placement.removeChild(points);
		itemPoints.clear();
		selection.clear();
		// Detaches the removed branches from the scene.
		commit();
	}

	public void resetState() {
		selection.clear();
		hovered.clear();
		highlighted.clear();
		dirty = true;
	}

	/** Paints the count of shown nodes in the corner of the view. */
	public void paint(Graphics2D g) {
		if (!visible)
			return;
		g.drawString(describe(false, false, false, false), 8, 16);
	}

	/** @return the shown and selected node counts, and their points when asked */
	public String describe(boolean allPoints, boolean selectedOnly, boolean missingVisibleOnly, boolean info) {
		int nodes = 0, points = 0;
		for (Node7 node : shown.keySet()) {
			if (selectedOnly && !selection.contains(node))
				continue;
			// Here only the nodes that are not visible are counted.
			if (missingVisibleOnly && node.isVisible())
				continue;
			nodes++;
			points += node.getWeight();
		}
		String text = (campaign != null ? campaign.getName() + ": " : "") + nodes + " nodes";
		if (allPoints || info)
			text += ", " + points + " points";
		return text;
	}
}
