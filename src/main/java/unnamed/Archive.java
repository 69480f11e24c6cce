package unnamed;

import java.awt.Color;
import java.util.List;

import geom.Matrix4;
import geometry.Ray;

/**
 * An element of the scene that the user can select, pick and transform (each {@link Node7} is one).
 * It tells which transforms it takes, and in which views it shows and can be picked.
 */
public interface Archive extends Entity {

	long getId();

	String getName();

	String getLabel();

	int getKind();

	Campaign getCampaign();

	/** @return what holds the element (a document), null at the top */
	Archive getParent();

	boolean isVisible();

	boolean isSelectable();

	boolean isChecked();

	/** @return the element's depth in its tree, which sets its level of detail */
	int getDepth();

	/** @return the value of a named option of the element (its metadata), or null */
	Object getMetadata(String key);

	/** @return whether the element is loaded and can be shown (a document: it and all below it) */
	boolean isReady();

	/** @return the element's extent in model coordinates */
	BoundingBox2 getBounds();

	/** @return the first option found under the key or one of the other names */
	default Object getOption(String key, String... more) {
		Object value = getMetadata(key);
		// A null array of other names is allowed. The first key with a non-null value wins, in the
		// order given.
		if (more != null)
			for (int i = 0; value == null && i < more.length; i++)
				value = getMetadata(more[i]);
		return value;
	}

	/** @return the name of what the element was made from, for the header of an export */
	default String getSourceName() {
		return getName();
	}

	/** @return the version of what the element was made from (its "version" metadata), or "" */
	default String getSourceVersion() {
		Object version = getMetadata("version");
		return version != null ? version.toString() : "";
	}

	/** @return when the element was made (its "created" metadata), or null when unknown */
	default java.util.Date getCreatedDate() {
		Object date = getMetadata("created");
		// A value under "created" that is not a Date reads as unknown.
		return date instanceof java.util.Date ? (java.util.Date) date : null;
	}

	/** @return when the element was last changed (its "modified" metadata), or null when unknown */
	default java.util.Date getModifiedDate() {
		Object date = getMetadata("modified");
		return date instanceof java.util.Date ? (java.util.Date) date : null;
	}

	default Object getObject(String key) {
		return getMetadata(key);
	}

	default String getString(String key) {
		Object value = getMetadata(key);
		return value != null ? value.toString() : null;
	}

	/** @return the element's level in its tree */
	default long getLevel() {
		return getDepth();
	}

	/** The key a state (see {@link #getAttributes()}) keeps the element's transform under. */
	String TRANSFORM_KEY = "transform";
	/** @return the element's settings (the state its transform is kept in): its transform now */
	default Settings3 getAttributes() {
		Settings3 state = new Settings3();
		// Passing null makes computeTransform ignore any kept state and return the placement now.
		state.put(TRANSFORM_KEY, computeTransform(null));
		return state;
	}
	/** @return the element's transform under a state: the one the state keeps, else the element's placement now */
	default geom.Matrix42 computeTransform(Settings3 state) {
		Object kept = state == null ? null : state.get(TRANSFORM_KEY);
		// A matrix the state keeps takes precedence over the element's placement; anything else
		// under the key is ignored.
		if (kept instanceof org.jogamp.vecmath.Matrix4d matrix)
			return new geom.Matrix42(matrix);
		// A Node7 answers with its local transform. Other elements answer with their Transform,
		// which by default is a fresh one.
		return this instanceof Node7 node ? node.getLocalTransform() : getTransform().toMatrix();
	}

	/** @return the transforms the element takes; none unless it says it supports them */
	default TransformMode[] getTransformModes() {
		return supportsTransforms() ? Manipulator.ALL_TYPES : Manipulator.NO_TYPES;
	}

	default boolean supportsTransforms() {
		return isSelectable();
	}

	/** @return whether the transform can be applied to the element now */
	default boolean canApply(TransformMode mode, SelectionFilter filter) {
		// These are rejected before the filter is consulted. A null filter accepts any mode the
		// element lists.
		if (mode == null || !isSelectable())
			return false;
		for (TransformMode m : getTransformModes())
			if (m == mode)
				return filter == null || filter.accepts(this);
		return false;
	}

	default boolean isPickable() {
		return isVisible() && isSelectable();
	}

	/** @return whether a pick in the view can take the element */
	default boolean isPickableBy(CaptureSource view, boolean visibleOnly, boolean selectableOnly) {
		// Visibility in the given view is checked only when visibleOnly is set, and selectability
		// only when selectableOnly is set.
		if (visibleOnly && !isVisibleIn(view))
			return false;
		return !selectableOnly || isSelectable();
	}

	default boolean isVisibleIn(CaptureSource view) {
		return isVisible();
	}

	/** @return whether the element shows in a view of the given kind (top, side, 3D), when no view source is at hand */
	default boolean isVisibleIn(Measure2 viewType) {
		return isVisible();
	}

	/** Shows or hides the element in the panorama view; with refresh, the views are redrawn. */
	void setPovVisible(boolean visible, boolean refresh);

	/** Shows or hides the element in the top (map) view; with refresh, the views are redrawn. */
	void setTopViewVisible(boolean visible, boolean refresh);

	/** Shows or hides the element in the 3D view; with refresh, the views are redrawn. */
	void set3DVisible(boolean visible, boolean refresh);

	/** Shows or hides the element in every view. */
	default void setAllViewsVisible(boolean visible, boolean refresh) {
		setPovVisible(visible, refresh);
		setTopViewVisible(visible, refresh);
		set3DVisible(visible, refresh);
	}

	/** Draws or hides the element: DRAWN in every view, DRAWN_IN_MAP in the top (map) view, DRAWN_IN_3D in the 3D view. */
	default void setDrawState(DrawMode mode, Boolean drawn, boolean refresh) {
		// Any other mode leaves the views as they are. drawn is unboxed, so it must not be null
		// for the three modes handled here.
		if (mode == DrawMode.DRAWN)
			setAllViewsVisible(drawn, refresh);
		else if (mode == DrawMode.DRAWN_IN_MAP)
			setTopViewVisible(drawn, refresh);
		else if (mode == DrawMode.DRAWN_IN_3D)
			set3DVisible(drawn, refresh);
	}

	/** Adds the entries that draw or hide the target in the views (and, for a document, its 3D entries) to a menu. */
	default void addMenuEntries(EntryGroup group, Archive target) {
		// Entries are collected first and handed to the group in one call, in this order: draw,
		// draw in map, then a document's 3D and state entries.
		List<MenuEntry> entries = new java.util.ArrayList<>();
		MenuActions.addDrawnItems(entries, target);
		MenuActions.addDrawInMapItems(entries, target);
		if (target instanceof Document3 document) {
			MenuActions.add3DItems(entries, document);
			MenuActions.addStateItems(entries, document);
		}
		group.addEntries(entries);
	}

	/** @return the frame the element's coordinates are shown in: the element itself when it is one, else the context's */
	default Options2 getOptions() {
		return AppContext4.getOptions(this);
	}

	/** Makes the element stand out in the views after a jump to it: it becomes the session's selection. */
	default void highlight() {
		Session.getInstance().selectArchive(this);
	}

	/** @return whether the element may not be changed (locked, or in a read-only campaign) */
	boolean isReadOnly();

	/** @return the camera-to-world matrix of the viewpoint saved with the element (a jump to the element restores it), null while none is saved */
	Matrix4 getViewMatrix();

	/** @return the point the camera turned about in the viewpoint saved with the element, null while none is saved */
	geom.DoublePoint3 getPivot();

	/** @return whether the user may change the element */
	default boolean isEditable() {
		return !isReadOnly();
	}

	/** @return the vertex picked for editing, -1 if none (an element without vertices has none) */
	default int getSelectedVertex() {
		return -1;
	}

	/** @return the index of the element's vertex drawn within the tolerance of the screen point, -1 if none (an element without vertices has none) */
	default int findVertex(int x, int y, AppearanceFactory factory, geom.DoublePoint3 origin, double tolerance) {
		return -1;
	}

	/** @return the index of the element's edge drawn within the tolerance of the screen point, -1 if none */
	default int findEdge(int x, int y, AppearanceFactory factory, geom.DoublePoint3 origin, double tolerance) {
		return -1;
	}

	/** @return the index of the element's edit handle (overlay) within the tolerance of the screen point, -1 if none */
	default int findHandle(int x, int y, AppearanceFactory factory, geom.DoublePoint3 origin, double tolerance) {
		return -1;
	}

	/** @return the index of the element's face hit by the view ray through the screen point, -1 if none */
	default int findFace(int x, int y, RuntimeConfig config, AppearanceFactory factory, geom.DoublePoint3 origin,
			geom.DoubleVector3 direction, double tolerance) {
		return -1;
	}

	/**
	 * @return whether a pick made while the candidate (the located image the view shows, null for none) is current may take
	 *         the element; an element not tied to a located image takes picks under any candidate
	 */
	default boolean acceptsCandidate(Candidate candidate) {
		return true;
	}

	/** @return the vertex shown highlighted (under the pointer) in the canvas, -1 if none (an element without vertices has none) */
	default int getHighlightedVertex(org.jogamp.java3d.Canvas3D canvas) {
		return -1;
	}

	/**
	 * Takes the result of a hover pick: the vertex under the pointer (the state's scene vertex) becomes the one the element
	 * shows highlighted. An element without vertices has nothing to highlight.
	 */
	default void updateSelection(PickState state) {
	}

	/** @return whether the element took the hover itself (the pointer is on one of its vertices); one without vertices never does */
	default boolean consumesHover() {
		// Called with a null canvas. With the default getHighlightedVertex returning -1, this is
		// always false.
		return getHighlightedVertex(null) >= 0;
	}

	/** @return whether the element's look changed (highlighted or selected vertex) since it was last drawn */
	default boolean isAppearanceDirty() {
		return false;
	}

	/** Marks the element's look as drawn; the caller then fires APPEARANCE_MODIFIED so that the views rebuild it. */
	default void updateAppearance() {
	}

	/** @return whether the views must be updated after a pick on the element: its look changed */
	default boolean needsRefresh() {
		return isAppearanceDirty();
	}

	/** @return whether the element can hold other elements (a document can) */
	default boolean isContainer() {
		return false;
	}

	/** @return whether the element holds no other element */
	default boolean isLeaf() {
		return true;
	}

	/** @return how many of the documents the element stands in, itself included, are of the kind */
	default int countOf(ItemKind kind) {
		int count = 0;
		// The walk starts at the element itself, so a document counts itself when it matches.
		// Holders on the way that are not documents are passed over.
		for (Archive element = this; element != null; element = element.getParent()) {
			if (element instanceof Document3 document && kind.matches(document)) {
				count++;
			}
		}
		return count;
	}

	/** Makes the vertex under the pointer the one selected for editing (reached only for elements with vertices). */
	default void activate() {
	}

	/**
	 * @return whether the element is drawn over the scene, its vertices picked by their world distance to the eye ray
	 *         (at most {@link #getPickDistance()}) rather than on the screen; no element of the scene graph is
	 */
	default boolean isOverlay() {
		return false;
	}

	/** @return the world distance within which an overlay element's vertex is picked; 0 for elements that aren't overlays */
	default double getPickDistance() {
		return 0;
	}

	/** @return whether picks may not drag the element even though it is editable (see Node7: items the program made) */
	default boolean isFrozen() {
		return false;
	}

	/** @return the vertex with the index, null if there is none (an element without vertices has none) */
	default geom.DoublePoint3 getVertex(int index) {
		return null;
	}

	/** @return the view point where the vertex with the index shows, null if there is no such vertex or it lies behind the eye */
	default geom.IntPoint projectVertex(int index, AppearanceFactory factory) {
		geom.DoublePoint3 vertex = getVertex(index);
		// With no factory, or an index that has no vertex, the result is null rather than a point.
		geom.Point2 point = vertex == null || factory == null ? null : factory.project(vertex);
		// Math.round rounds halves up, so (12.5, -0.5) becomes (13, 0).
		return point == null ? null : new geom.IntPoint((int) Math.round(point.x), (int) Math.round(point.y));
	}

	/** @return whether the edit handles may select the element now: an editable element may be */
	default boolean canSelect(ConstraintHandles handles, AppearanceFactory factory) {
		return isEditable();
	}

	/**
	 * Drags the element with a pick in the view (hasPoint: the pick hit the scene at the point).
	 * @return whether the element took the drag; an element that is not dragged takes none
	 */
	default boolean handleDrag(boolean forceUnlock, AppearanceFactory factory, Candidate2 event, int x, int y,
			geom.DoublePoint3 point, boolean hasPoint, boolean created) {
		return false;
	}

	/** Tells the element's listeners of a change (deep: its linked elements as well). */
	void fireChange(ChangeKind kind, boolean deep);

	default boolean isHidden() {
		return !isVisible();
	}

	/**
	 * Hides the element (true) or shows it again (false): the state {@link #isHidden()} reads back. The keyframe
	 * editor hides the element it animates while it edits it, and restores the state it found.
	 */
	void setHighlighted(boolean hidden);

	/** @return whether the element is left out of the actions and checks (a document can be marked so) */
	default boolean isExcluded() {
		return false;
	}

	/** @return what the element was made from (the archive a data set or trail derives from), null if none */
	default Object getSourceObject() {
		return null;
	}

	/** @return where the element is placed; an element without a placement stands at the origin */
	/** @return the element's placement (local-to-world matrix) */
	default geom.Matrix42 getMatrix() {
		return getTransform().getMatrix();
	}

	/** Looks, in the background, for the views of the element's campaign that see it best (both variants). */
	default void startRender() {
		EntryBuilder.createRenderTask(this, true, true).execute();
	}

	default Transform getTransform() {
		return new Transform();
	}

	/** @return the origin of the element's placement */
	default geom.DoublePoint3 getOrigin() {
		return getTransform().getOrigin();
	}

	/** @return where the element stands: the origin of its placement (as {@link #getOrigin()}) */
	default geom.DoublePoint3 getLocation() {
		return getOrigin();
	}

	/**
	 * Adds the element's line to a report outline, indented by its level, followed by the lines of what it holds
	 * (a document's items and sub-documents) one level deeper. A colour given for the level is written after the name.
	 */
	default void appendReportLines(List<String> lines, int level, Archive root, List<Color> display, Ray preset) {
		// With no colour list, or a level past its end, the name is written without a colour.
		Color color = display != null && level < display.size() ? display.get(level) : null;
		// The mask drops the alpha byte, so an opaque Color(255, 128, 0) is written as "#ff8000".
		// Level 2 puts two tabs before the name.
		lines.add("\t".repeat(level) + getName() + (color == null ? "" : String.format("\t#%06x", color.getRGB() & 0xFFFFFF)));
		if (this instanceof Document3 document) {
			// Items come before sub-documents, each one level deeper than the document.
			document.forEach(node -> node.appendReportLines(lines, level + 1, root, display, preset));
			document.forEachChild(child -> child.appendReportLines(lines, level + 1, root, display, preset));
		}
	}

	/**
	 * Adds the measure lines of the element and of what it holds to a report: each item's export lines
	 * ({@link Node7#export}) in the frame of the options matrix, with the unit given.
	 */
	default void appendMeasureLines(List<String> lines, int level, Archive root, Ray options, String unit, boolean fr) {
		// A Node7 is tested first, so an element that is both is exported as an item and what it
		// holds is not walked.
		if (this instanceof Node7 node) {
			// The item's lines get the indent of its own level. A null options ray passes a null
			// matrix to export.
			lines.addAll(node.export(options == null ? null : new Matrix4(options), unit, "\t".repeat(level)));
		} else if (this instanceof Document3 document) {
			// A document adds no line of its own; only its items and sub-documents do, one level
			// deeper.
			document.forEach(node -> node.appendMeasureLines(lines, level + 1, root, options, unit, fr));
			document.forEachChild(child -> child.appendMeasureLines(lines, level + 1, root, options, unit, fr));
		}
	}
}
