package unnamed;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Point2;

/**
 * Base of the scene items that stand at one position (VertexMarker): the position, kept in its campaign's frame or
 * the world's; its 3D branch (createMarker builds it, applyAppearance gives it its look); its 2D overlay
 * (paintMarker: the label beside it); and the flags editing reads (pickable, editable; snappable is kept). The program
 * reaches it through Node7's names: buildBranchGroup, paint, writeData/readData, getPropertyLabels,
 * getTransformModes.
 */
public abstract class MarkerBase extends Node7 {

	/** the text shown beside the marker */
	protected String label;
	/** the boxes of the marker's extent, set by resetBounds, and whether they are out of date */
	protected BoundingBox2 boundsMin = new BoundingBox2();
	protected BoundingBox2 boundsMax = new BoundingBox2();
	/**
	 * Set by setPosition and cleared by updateBounds.
	 */
	protected boolean boundsDirty = true;
	/** the key the load context holds the frame of the marker's coordinates under (Context3.getProvider) */
	protected Object sourceKey;

	private final FloatPoint3 position = new FloatPoint3();
	private CoordinateSpace space = CoordinateSpace.WORLD;
	private DoublePoint3 anchor;
	private boolean pickable = true;
	private boolean editable = true;
	private boolean snappable;
	private int timeOffset;
	private boolean timed;

	protected MarkerBase() {
		super();
	}

	protected MarkerBase(AppContext3 appContext, Campaign campaign) {
		super(appContext, campaign);
	}

	// ---- binding ----

	/** Binds the marker to its context and campaign. */
	public void attachTo(AppContext3 appContext, Campaign campaign) {
		// This calls super.initialize, not this.initialize. The override below calls attachTo, so
		// calling it here would recurse forever.
		super.initialize(appContext, campaign);
	}

	/** Node7's name for the binding (DiagramReader.create) reaches the marker's. */
	@Override
	public void initialize(AppContext3 appContext, Campaign campaign) {
		// This goes to attachTo, which calls Node7's version, so there is no loop.
		attachTo(appContext, campaign);
	}

	/**
	 * Binds the marker to the owner it is loaded for: a campaign becomes its campaign, a document its parent; the
	 * owner is the key its coordinates' frame is found under in the load context.
	 */
	public void attachTo(Object owner, Context3 context) {
		// Keeps the marker's own application context if it has one, else takes the shared
		// instance.
		if (owner instanceof Campaign campaign)
			attachTo(getAppContext() != null ? getAppContext() : AppContext3.getInstance(), campaign);
		else if (owner instanceof Document3 document)
			setDocument(document);
		// A null owner leaves the key as it was. Any other owner becomes the key, even one that is
		// neither a campaign nor a document.
		if (owner != null)
			sourceKey = owner;
	}

	/** Sets whether the marker is shown, can be picked and can be edited. */
	public void configure(boolean visible, boolean pickable, boolean editable) {
		setVisible(visible);
		setPickable(pickable);
		setEditable(editable);
	}

	// ---- flags ----

	public void setPickable(boolean pickable) {
		this.pickable = pickable;
	}

	@Override
	public boolean allowsPicking() {
		// The flag can only narrow what Node7 allows. It can never enable picking that Node7
		// refuses.
		return pickable && super.allowsPicking();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public boolean isEditable() {
		// The same applies to editing: both the flag and Node7 must allow it.
		return editable && super.isEditable();
	}

	/** Keeps whether a drag of the marker may snap to the targets {@link #getSnapTargets} gives (no drag reads it yet). */
	public void setSnappable(boolean snappable) {
		this.snappable = snappable;
	}

	/** Sets the marker's time offset on the timeline, and whether it follows the timeline at all. */
	public void setTiming(int offset, boolean timed) {
		this.timeOffset = offset;
		this.timed = timed;
	}

	/** Whether the marker is shown highlighted: selected or under the pointer. */
	public boolean isHighlighted() {
		return isSelected() || Session.isHovered(this);
	}

	/** Marks the marker changed at the given time. */
	public void setUpdated(Date date) {
		setModified(date, true);
	}

	// ---- label ----

	/**
	 * Sets the label; repaint rebuilds the marker, notify tells its listeners.
	 * @return whether the label changed
	 */
	public boolean setLabel(String label, boolean repaint, boolean notify) {
		// Null-safe comparison. An unchanged label returns false with no rebuild and no
		// notification.
		if (label == null ? this.label == null : label.equals(this.label))
			return false;
		this.label = label;
		if (repaint)
			rebuild();
		if (notify)
			fireChange(ChangeKind.METADATA_SET_MODIFIED, false);
		return true;
	}

	@Override
	public void setLabel(String label, boolean notify) {
		// This setter never rebuilds the marker.
		setLabel(label, false, notify);
	}

	@Override
	public String getLabel() {
		// Only a null label falls back to Node7's. An empty string is returned as is.
		return label != null ? label : super.getLabel();
	}

	// ---- position ----

	/** The frame the position is kept in: the campaign's for a local marker, none (the world) else. */
	public Options2 getSpace() {
		// A local marker without a campaign also gives null, meaning the world.
		return space == CoordinateSpace.LOCAL ? campaign : null;
	}

	public void setSpace(CoordinateSpace space) {
		// Null is taken as WORLD, so space is never null.
		this.space = space != null ? space : CoordinateSpace.WORLD;
	}

	@Override
	public FloatPoint3 getPosition() {
		// A copy is returned, so changes to it do not move the marker. Moving goes through
		// setPosition, which marks the bounds out of date.
		return new FloatPoint3(position);
	}

	@Override
	public boolean setPosition(float x, float y, float z, boolean fixPivot) {
		position.set(x, y, z);
		boundsDirty = true;
		// The turning point is kept only when fixPivot is set.
		if (!fixPivot)
			anchor = null;
		invalidateBounds();
		// Always reports a change, even when the position is the same.
		return true;
	}

	@Override
	public boolean setPosition(Coordinate position, boolean fixPivot) {
		// A null position changes nothing and returns false.
		return position != null && super.setPosition(position, fixPivot);
	}

	/** The marker's centre: its position. */
	public DoublePoint3 getCenter() {
		return new DoublePoint3(position);
	}

	/** Keeps the point the marker turns and scales about (a move without fixPivot drops it; nothing reads it yet). */
	public void setAnchor(DoublePoint3 anchor) {
		// The anchor is copied, so later changes to the caller's point do not move it.
		this.anchor = anchor != null ? new DoublePoint3(anchor) : null;
	}

	/** Brings boundsMin/boundsMax up to date with the position (the subclass says how). */
	public abstract void resetBounds();

	@Override
	public void updateBounds() {
		// The subclass refreshes boundsMin and boundsMax first; the lines below copy from them.
		resetBounds();
		boundsDirty = false;
		// Fresh boxes each time, so extents from earlier positions do not accumulate.
		localBounds = new BoundingBox2();
		localBounds.include(boundsMin);
		localBounds.include(boundsMax);
		worldBounds = new BoundingBox2();
		// The world box is the single position point, taken out of the campaign's frame for a
		// local marker.
		worldBounds.include(Options2.toPoint(position, getSpace()));
		// Node7's update runs last, after the local and world boxes are set.
		super.updateBounds();
	}

	// ---- the 3D branch ----

	/** The marker's size in the view (world units). */
	public abstract double getRadius();

	/**
	 * The slot of the marker's branch for the view of {@code factory}: an empty group (the subclass adds its shapes)
	 * that carries the marker; bounds, when a box, is the slot's extent.
	 */
	public SceneSlot2 createMarker(AppearanceFactory factory, Object bounds) {
		SceneSlot2 slot = new SceneSlot2();
		IdentifiedBranchGroup group = new IdentifiedBranchGroup(getId());
		// Java 3D capabilities must be set before the branch goes live. ALLOW_DETACH lets the
		// branch be removed from a live scene later. ALLOW_CHILDREN_EXTEND lets the subclass add
		// shapes afterwards.
		group.setCapability(BranchGroup.ALLOW_DETACH);
		group.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		// Lets whatever reads the group's user data, such as a pick, find the marker.
		group.setUserData(this);
		slot.registrar = group;
		slot.branch = group;
		slot.node0 = this;
		slot.cam = factory;
		// Anything other than a box falls back to the marker's own bounds.
		slot.metrics = bounds instanceof BoundingBox2 box ? box : getBounds();
		return slot;
	}

	/** Gives the shapes of the slot's branch their look; false when it could not. */
	public abstract boolean applyAppearance(SceneSlot2 slot);

	/** Node7's branch name reaches the marker's: its branch, with its look. */
	@Override
	public BranchGroup buildBranchGroup(AppearanceFactory af) {
		SceneSlot2 slot = createMarker(af, getBounds());
		// The result is ignored: the branch is returned even when its look could not be applied.
		applyAppearance(slot);
		return slot.branch;
	}

	// ---- the 2D overlay ----

	/** Paints the marker's label beside its position. */
	public void paintMarker(AppearanceFactory factory, Graphics2D g) {
		String text = getLabel();
		// Nothing is drawn for a null or empty label, or without a factory.
		if (text == null || text.isEmpty() || factory == null)
			return;
		Point2 at = factory.project(Options2.toPoint(position, getSpace()));
		// A position that does not project onto the view gets no label.
		if (at != null)
			FeatureFlags2.drawLabel(at.x, at.y, text, false, false, getColor(), null, 8, -8, 0, null, g, true);
	}

	@Override
	public void paint(AppearanceFactory af, Graphics2D g) {
		paintMarker(af, g);
	}

	// ---- editing ----

	/** Moves the marker to the picked point {@code tip} (axis: the constrained axis, -1 none). */
	public abstract void pickAt(ConstraintHandles handles, AppearanceFactory factory, DoublePoint3 tip, int axis,
			Candidate pt, boolean jitter);

	/** Drops the marker's sub-selection. */
	public abstract void clearSelection();

	public abstract void setHighlight(boolean highlight);

	/** The points a drag of the marker snaps to near tip; null: none. */
	public abstract ArrayList<DoublePoint3> getSnapTargets(DoublePoint3 tip);

	/** Lets the flags visitor see the marker in the frame. */
	public abstract void visit(Flags2 flags, Matrix4 frame);

	/** Whether the pick annotation covers the marker. */
	public abstract boolean containsPoint(Annotation annotation);

	public abstract boolean isMultiSelectable();

	/** The transforms the marker's handles offer. */
	public abstract TransformMode[] getHandleTypes();

	@Override
	public TransformMode[] getTransformModes() {
		return getHandleTypes();
	}

	public abstract int getMaxPoints();

	public abstract int getMinPoints();

	public abstract int getMaxEdges();

	public abstract int getMinEdges();

	// ---- description and property labels ----

	/** The marker as text lines. */
	public abstract List<String> describe();

	/** The labels of the position's axes (the subclass names them). */
	public Map<PropertyKey, String> getAxisLabels() {
		return new LinkedHashMap<>();
	}

	/** The labels of the marker's other properties (the subclass adds its own). */
	public Map<PropertyKey, String> getExtraLabels() {
		return new LinkedHashMap<>();
	}

	/** Adds the properties every item has (Node7's) to the labels. */
	protected void addExtraLabels(Map<PropertyKey, String> labels) {
		// putIfAbsent keeps a subclass label over Node7's when both use the same key.
		for (Map.Entry<PropertyKey, String> e : super.getPropertyLabels().entrySet())
			labels.putIfAbsent(e.getKey(), e.getValue());
	}

	@Override
	public Map<PropertyKey, String> getPropertyLabels() {
		// getAxisLabels must return a mutable map, because the extra labels are added into it. On
		// a shared key, the extra label wins.
		Map<PropertyKey, String> labels = getAxisLabels();
		labels.putAll(getExtraLabels());
		return labels;
	}

	// ---- saving and loading ----

	/** Writes the marker's data. */
	public abstract void loadFrom(Exporter2 exporter);

	/** Reads what {@link #loadFrom(Exporter2)} wrote. */
	public abstract boolean readFrom(DataInputStream in, String source, String version);

	@Override
	public void writeData(Exporter2 exporter) {
		// Saving goes through loadFrom, which is the method that writes.
		loadFrom(exporter);
	}

	@Override
	public boolean readData(DataInputStream stream, String path, String version) {
		return readFrom(stream, path, version);
	}
}
