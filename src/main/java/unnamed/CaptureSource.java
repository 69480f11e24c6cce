package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;

import annotations.Nullable;
import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * Base of the program's views of the scene (the 3D view, the panoramic view and the view panel).
 * A view holds its Java3D canvas ({@link AppearanceFactory}), the renderers that paint over it,
 * its cursors, and turns its mouse events into queued {@link Candidate2} events that
 * {@link PickDispatcher} hands back to {@link #dispatch}.
 */
public abstract class CaptureSource extends JPanel implements ComponentListener, Recordable {
	private static final long serialVersionUID = 1L;

	/** logs the picking steps */
	public static boolean debug;
	/** logs the picking and handle steps in detail */
	public static boolean debugEnabled;
	/** whether views draw with anti-aliasing */
	public static boolean antiAliasing = true;

	/** shared state of the label tables; set by the scene once it is built */
	private static String[] sharedState = new String[0];

	/** all views that are open, in the order they were made */
	private static final List<CaptureSource> openViews = new CopyOnWriteArrayList<>();

	protected final AppContext3 app;
	protected final boolean smoothed;
	protected final boolean interactive;
	private final Measure2 viewType;

	/** the Java3D canvas of the view (made by getCanvas on first use) */
	protected AppearanceFactory canvas;
	private final RendererList renderers = new RendererList();
	private final List<ItemEventListener> listeners = new CopyOnWriteArrayList<>();

	/** the cursors of the view by name */
	public final Map<String, CursorSpec> cursors = new HashMap<>();
	/** the component whose cursor the view sets */
	public Component view = this;
	/** whether the pointer is over the view */
	public boolean hovered;

	/** whether the view is the active one (saved with the view's layout) */
	protected boolean activeFlag;
	/** the panel mode the view was opened in */
	protected PanelMode saturationRaw;
	/** what dragging in the view does to the camera */
	protected CameraAction sharpnessRaw;
	/** whether the view marks the camera position */
	protected boolean showPositionMarker;
	private String title;
	private boolean floating, overview, optionEnabled;
	private boolean rotatable = true, pannable = true, zoomable = true, selectable = true;
	private boolean open = true;
	private boolean selected;
	private boolean rendered;
	private boolean needsRefresh;
	private boolean showing = true;
	private int scaleX = 1, scaleY = 1;
	private int rotation;
	private ViewMode navigation;
	private SceneObject sceneObject;
	private Point pressPoint = new Point();
	/** where the last event of a drag that moves the camera was */
	private final Point dragPoint = new Point();

	protected CaptureSource(AppContext3 app, boolean smoothed, boolean interactive, Measure2 viewType) {
		super(new BorderLayout());
		this.app = app;
		this.smoothed = smoothed;
		this.interactive = interactive;
		this.viewType = viewType;
		addComponentListener(this);
		if (interactive) {
			// the navigations follow the presses, drags and releases; a press gives the view the keys too
			queue = new MouseAdapter() {
				@Override public void mousePressed(MouseEvent e) {
					// pressPoint is replaced before enqueue, so the press event carries its own
					// point as the press point. Later drags, clicks and releases carry this one.
					pressPoint = e.getPoint();
					e.getComponent().requestFocusInWindow();
					navigate(e);
					enqueue(e);
				}
				// The view's own mouseReleased runs after enqueue and relies on pressPoint still
				// holding the press of this gesture.
				@Override public void mouseReleased(MouseEvent e) { navigate(e); enqueue(e); CaptureSource.this.mouseReleased(e); }
				@Override public void mouseClicked(MouseEvent e) { enqueue(e); }
				@Override public void mouseDragged(MouseEvent e) { navigate(e); enqueue(e); }
				@Override public void mouseMoved(MouseEvent e) { enqueue(e); }
				// When zoomWheelEnabled is off, the wheel is dropped here and never queued. The
				// navigations never see the wheel.
				@Override public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) { if (zoomWheelEnabled) enqueue(e); }
				// With hover disabled, entering the view leaves hovered false. That in turn keeps
				// getPickPoint and isPointerInside empty.
				@Override public void mouseEntered(MouseEvent e) { hovered = hoverEnabled; }
				@Override public void mouseExited(MouseEvent e) { hovered = false; }
			};
			// Only the panel is listened to here. The canvas is hooked up when getCanvas first
			// makes it.
			listenTo(this);
		} else {
			queue = null;
		}
		// The order of openViews decides isPrimary and which view capture(int, int) gives the
		// focus to.
		openViews.add(this);
	}

	/** the listener that queues the view's mouse events: on the panel, and on the canvas, which covers it, once made */
	private final MouseAdapter queue;
	/** the navigations that move the camera (see {@link #setNavigation}) */
	private final List<AbstractNavigation> navigations = new CopyOnWriteArrayList<>();
	/** hands the keys pressed and released in the view to its navigations */
	private final java.awt.event.KeyListener keys = new java.awt.event.KeyAdapter() {
		@Override public void keyPressed(java.awt.event.KeyEvent e) { navigations.forEach(n -> n.dispatchKeyEvent(e)); }
		@Override public void keyReleased(java.awt.event.KeyEvent e) { navigations.forEach(n -> n.dispatchKeyEvent(e)); }
	};

	/** Queues the component's mouse events as the view's and hands its keys to the navigations. */
	private void listenTo(java.awt.Component component) {
		component.addMouseListener(queue);
		component.addMouseMotionListener(queue);
		component.addMouseWheelListener(queue);
		component.addKeyListener(keys);
	}

	private void navigate(MouseEvent e) {
		navigations.forEach(n -> n.dispatchMouseEvent(e));
	}

	private void enqueue(MouseEvent e) {
		// The press point travels with every queued event, so handlers can relate a drag, click or
		// release to its press.
		PickDispatcher.enqueueEvent(Candidate2.of(this, e, pressPoint.x, pressPoint.y), e);
	}

	/** Handles a queued mouse event of this view: picks at its point on a click, zooms on a wheel turn. */
	public void dispatch(Candidate2 event) {
		// Handled events are skipped entirely, with no repaint.
		if (event.isHandled())
			return;
		// In TRANSLATE mode dragPoint follows every event, including the press and events that do
		// not pan. The first drag therefore measures from the press point. A view that is not
		// pannable still keeps dragPoint current, so turning panning back on causes no jump.
		if (resolveMode(event) == InteractionMode.TRANSLATE) {
			// a drag moves the camera sideways by the pixels moved since the last drag event
			if (event.action == MouseAction.MOUSE_DRAGGED && isPannable()) {
				AppearanceFactory canvas = getCanvas();
				double size = canvas.getPixelSize();
				// The pan is the pixel movement times the size of one pixel. For example, a pixel
				// size of 0.01 and a 20-pixel drag to the right pan the camera 0.2 units.
				canvas.applyViewMatrix(AppearanceFactory.createPan(canvas.getViewMatrix(), (event.x - dragPoint.x) * size,
						(event.y - dragPoint.y) * size, false), null, true);
			}
			dragPoint.setLocation(event.x, event.y);
		} else if (event.action == MouseAction.MOUSE_CLICKED) {
			// the click picks: the session takes the hit, and selects the item hit (none on the background)
			Hit hit = pickAt(event.x, event.y, null, false, true, 0, true);
			Session.getInstance().setHit(this, hit, EventType4.MOUSE_CLICK);
			// A miss, a hit on the background, or a hit whose source is not a Node7 all leave node
			// null.
			Node7 node = hit != null && hit.getSource() instanceof Node7 picked ? picked : null;
			// A hit with no node (null) clears the selection. A node that is not selectable leaves
			// the selection as it was, but the session still gets the hit.
			if (node == null || node.isSelectable())
				Session.getInstance().setSelection(node, null, true);
		} else if (event.action == MouseAction.MOUSE_WHEEL_MOVED && isZoomable()) {
			// the wheel zooms about the point under the pointer, each notch by the 3D zoom speed (percent) of the settings
			AppearanceFactory canvas = getCanvas();
			// One wheel notch multiplies the zoom by 1 + |speed| / 100. A speed of 10 gives a step
			// of 1.1, so two notches scale the zoom by 1.21. The sign of the setting is ignored;
			// only the inversion flag sets the direction.
			double step = 1 + Math.abs(AbstractKeyMouseNavigation.getZoomSpeedIn3d()) / 100.0;
			// AWT reports a turn away from the user as a negative rotation. Without inversion,
			// that turn gives positive notches and so raises the zoom factor. A negative notch
			// count divides the zoom by the step instead.
			int notches = AbstractKeyMouseNavigation.isZoomControlInvertIn3d() ? event.wheelRotation : -event.wheelRotation;
			canvas.zoomAround(new geom.Point2(event.x, event.y), canvas.getZoom() * Math.pow(step, notches), true);
		}
		repaint();
	}

	// ---- shared label tables -------------------------------------------------------------------

	public static String[] labels() { return sharedState; }

	public static String[] getState() { return sharedState; }

	public static String[] getFlags() { return sharedState; }

	public static String[] getNames() { return sharedState; }

	public static String[] fetchStringTable() { return sharedState; }

	public static String[] getSources() { return sharedState; }

	/**
	 * All the label getters return this same array without copying it, so a change to its elements
	 * is seen by every caller.
	 */
	public static void setFlags(String[] flags) { sharedState = flags; }

	// ---- all views ------------------------------------------------------------------------------

	/** @return the open views */
	public static List<CaptureSource> getOpenViews() { return new ArrayList<>(openViews); }

	/**
	 * Offers a click at a screen point to the views: the view under it takes the focus.
	 * @return whether a showing view lies under the point
	 */
	public static boolean capture(int screenX, int screenY) {
		for (CaptureSource source : openViews) {
			if (!source.isShowing())
				continue;
			Point p = new Point(screenX, screenY);
			// convertPointFromScreen changes the point in place. This is why a fresh screen point
			// is made for each view.
			SwingUtilities.convertPointFromScreen(p, source);
			// Views are tried in the order they were opened. Where showing views overlap, the
			// earliest one takes the focus.
			if (source.contains(p)) {
				source.requestFocusInWindow();
				return true;
			}
		}
		return false;
	}

	/** Drops the hover and the pointer state of every view, as when a menu at (x, y) closes. */
	public static void dismiss(float x, float y) {
		for (CaptureSource source : openViews) {
			source.hovered = false;
			source.repaint();
		}
	}

	/** @return the display mode saved under the text, or the default one when there is none */
	public static DisplayMode2 parseDisplayMode(String text) {
		// Text that matches no mode, including null, gives DEFAULT.
		for (DisplayMode2 mode : DisplayMode2.values())
			if (mode.toString().equals(text))
				return mode;
		return DisplayMode2.DEFAULT;
	}

	// ---- what the view is ----------------------------------------------------------------------

	public Measure2 getViewType() { return viewType; }

	public Measure2 getMeasure() { return viewType; }

	/** @return whether this is the 3D view (ControlPanel's 2D/3D toggle) */
	public boolean isView3D() { return viewType == Measure2.VIEW3D; }

	/** Turns the camera to look along the direction at its pivot (ControlPanel's view buttons). */
	public void setViewDirection(ViewDirection direction) {
		direction.applyTo(getCamera());
		setNeedsRefresh(true);
	}

	/** Puts the camera back to its start (SceneView adds its own navigation reset). */
	public void resetCamera() {
		getCamera().reset();
		setNeedsRefresh(true);
	}

	public Measure2 getMode() { return viewType; }

	public String getLabel() { return getTypeName(); }

	public String getTypeName() { return String.valueOf(viewType); }

	/**
	 * Without a title of its own, the view is titled by its label.
	 */
	public String getTitle() { return title != null ? title : getLabel(); }

	/** Titles the pane with the text of the key in the user's language. */
	public void setTitleKey(String key) {
		// A null key clears the title, so the label shows again.
		setTitle(key == null ? null : BundledMessage.lookupOrDefault(key), true);
	}

	public void setTitle(String title, boolean repaint) {
		this.title = title;
		if (repaint)
			repaint();
	}

	/** @return whether this is the first open view of its type (the main one) */
	public boolean isPrimary() {
		// The first open view of this type decides the result. When that view closes (onClose),
		// the next one of the type becomes primary. A view no longer in the list is never primary.
		for (CaptureSource view : openViews)
			if (view.viewType == viewType)
				return view == this;
		return false;
	}

	public boolean isHighlighted() { return selected; }

	public boolean isFloating() { return floating; }

	public void setFloating(boolean floating) { this.floating = floating; }

	public boolean isOverview() { return overview; }

	public void setOverview(boolean overview) { this.overview = overview; }

	public boolean isOptionEnabled() { return optionEnabled; }

	/**
	 * Null counts as false.
	 */
	public void setOptionEnabled(Boolean enabled) { this.optionEnabled = Boolean.TRUE.equals(enabled); }

	public boolean isRotatable() { return rotatable; }

	public void setRotatable(boolean rotatable) { this.rotatable = rotatable; }

	public boolean isPannable() { return pannable; }

	public void setPannable(boolean pannable) { this.pannable = pannable; }

	public boolean isZoomable() { return zoomable; }

	public void setZoomable(boolean zoomable) { this.zoomable = zoomable; }

	public boolean isSelectable() { return selectable; }

	public void setSelectable(boolean selectable) { this.selectable = selectable; }

	/** @return the header bar over the view, null when it has none */
	public JComponent getHeaderPanel() { return null; }

	/** Brings the view's picture up to date. */
	public void refreshView() { refreshAsync(true); }

	/** Redraws the view after its content changed. */
	protected void refresh() { refreshAsync(false); }

	/** @return the panel mode the view was opened in */
	public PanelMode getPanelMode() { return saturationRaw; }

	public void setCameraAction(CameraAction action) { sharpnessRaw = action; }

	/**
	 * The identity hash tells views apart only as far as identity hashes differ.
	 */
	public String getIdentifier() { return getTypeName() + '@' + Integer.toHexString(System.identityHashCode(this)); }

	public String getDescription() { return getLabel(); }

	public AppContext3 getContext() { return app; }

	/** @return the settings of the program the view belongs to */
	public Settings3 getSettings() { return app != null ? app.getSettings() : new Settings3(); }

	public boolean isActive() { return activeFlag; }

	public void setActive(boolean active) { this.activeFlag = active; }

	public boolean canActivate() { return open && isShowing(); }

	public boolean isSelected() { return selected; }

	public void setSelected(boolean select) { this.selected = select; repaint(); }

	public void setOpen(boolean open) { this.open = open; }

	public boolean isOpen() { return open; }

	public void onClose() {
		open = false;
		// Once removed, the view no longer takes part in capture, dismiss or isPrimary.
		openViews.remove(this);
	}

	public boolean matchesView(CaptureSource other) { return other != null && other.getViewType() == viewType; }

	public boolean isSameSource(@Nullable CaptureSource other) { return other == this; }

	public boolean isLinkedTo(@Nullable CaptureSource window) { return window == this; }

	public boolean hasSetting(String key) { return false; }

	public boolean allowsAction(String name) { return interactive; }

	public boolean isLocatorCompatible() { return false; }

	public boolean isPointerInside() { return hovered && getMousePosition() != null; }

	/** Where the pointer is in the view, or null when it is outside. */
	public java.awt.geom.Point2D getPickPoint() { return hovered ? getMousePosition() : null; }

	// ---- the canvas ----------------------------------------------------------------------------

	/** @return the Java3D canvas of the view, made on first use */
	public AppearanceFactory getCanvas() {
		if (canvas == null) {
			canvas = new AppearanceFactory(this);
			// Only interactive views have a queue. The canvas is hooked up once, when it is made.
			if (queue != null) // the canvas covers the view: its mouse events and keys are the view's
				listenTo(canvas);
		}
		return canvas;
	}

	public AppearanceFactory getHost() { return getCanvas(); }

	@Override
	public AppearanceFactory getDisplay() { return getCanvas(); }

	public AppearanceFactory getSceneGraph() { return getCanvas(); }

	public AppearanceFactory getView() { return getCanvas(); }

	public AppearanceFactory getWindow() { return getCanvas(); }

	public AppearanceFactory getCamera() { return getCanvas(); }

	/** The component that shows the view (its canvas), as a screenshot captures it. */
	public AppearanceFactory getComponent() { return getCanvas(); }

	public RendererList getRenderers() { return renderers; }

	public SceneObject getSceneObject() {
		if (sceneObject == null)
			sceneObject = new SceneObject();
		return sceneObject;
	}

	public DoublePoint3 getPivot() { return getCanvas().getPivot(); }

	public DoubleVector3 getUpVector() { return new DoubleVector3(0, 0, 1); }

	public DoubleVector3 getUpDirection() { return getUpVector(); }

	public void applyCursor(String name) {
		CursorSpec spec = cursors.get(name);
		// A name with no cursor, or with none yet, gives the default cursor.
		view.setCursor(spec != null ? spec.getCursor() : Cursor.getDefaultCursor());
	}

	public void setScale(int x, int y) {
		scaleX = x;
		scaleY = y;
		setNeedsRefresh(true);
	}

	public int getScaleX() { return scaleX; }

	public int getScaleY() { return scaleY; }

	public void setNeedsRefresh(boolean needsRefresh) {
		this.needsRefresh = needsRefresh;
		// Setting false only clears the flag and schedules nothing.
		if (needsRefresh)
			scheduleRefresh();
	}

	public boolean needsRefresh() { return needsRefresh; }

	public void setRendered(boolean rendered) { this.rendered = rendered; }

	public boolean isRendered() { return rendered; }

	public void setShowing(boolean showing, boolean repaint) {
		this.showing = showing;
		setVisible(showing);
		if (repaint)
			repaint();
	}

	@Override
	public boolean isShowing() { return showing && super.isShowing(); }

	/** Turns the view a quarter turn to the left. */
	public void rotateLeft() { rotation = (rotation + 270) % 360; setNeedsRefresh(true); }

	/** Turns the view a quarter turn to the right. */
	public void rotateRight() { rotation = (rotation + 90) % 360; setNeedsRefresh(true); }

	public int getRotation() { return rotation; }

	public ProjectionType getProjection() { return getCanvas().getProjection(); }

	public void setProjection(ProjectionType projection) {
		getCanvas().setProjection(projection);
		setNeedsRefresh(true);
	}

	private boolean autoSize;

	/** Whether the wheel reaches the view's event queue (its zoom), and whether the pointer marks the view hovered. */
	private boolean zoomWheelEnabled = true, hoverEnabled = true;

	public void setZoomWheelEnabled(boolean enabled) { this.zoomWheelEnabled = enabled; }

	public void setHoverEnabled(boolean enabled) { this.hoverEnabled = enabled; }

	/** whether the view offers its content for export, lets the user move its light; the help topic of the view */
	private boolean exportEnabled = true, lightControlEnabled = true;
	private String helpKey;
	private ResizePolicy resizePolicy = ResizePolicy.KEEP_SCALE;
	/** the width the view had when it was last resized (0 before the first) */
	private int lastWidth;
	/** the panel of the view's colour legend, or null where the view shows none */
	protected JComponent legend;

	public void setExportEnabled(boolean enabled) { this.exportEnabled = enabled; }

	public boolean isExportEnabled() { return exportEnabled; }

	public void setLightControlEnabled(boolean enabled) { this.lightControlEnabled = enabled; }

	public boolean isLightControlEnabled() { return lightControlEnabled; }

	/** The key of the help topic that the view's help opens. */
	public void setHelpKey(String key) { this.helpKey = key; }

	public String getHelpKey() { return helpKey; }

	/** What the view does to its content when it is resized (see componentResized). */
	public void setResizePolicy(ResizePolicy policy) { this.resizePolicy = policy; }

	public ResizePolicy getResizePolicy() { return resizePolicy; }

	public JComponent getLegend() { return legend; }

	/** What a mouse gesture does in this view when the event names no other mode. */
	public InteractionMode getDefaultMode() { return InteractionMode.SELECT; }

	/** What the mouse event does in this view (see dispatch): the view's default mode. */
	protected InteractionMode resolveMode(Candidate2 event) { return getDefaultMode(); }

	/** Told each render phase of the view's frame through a ViewEventHandler it registered; views that act on it override it. */
	public void handleEvent(RenderEvent event) { }

	/** Told after a document was stored in the scene the view shows (see capture): the view renders again. */
	protected void afterStore() { setNeedsRefresh(true); }

	/** Lets the view fit its scene to its size when it is resized. */
	public void setAutoSize(boolean autoSize) { this.autoSize = autoSize; }

	public boolean isAutoSize() { return autoSize; }

	/** the size, in pixels, the view draws points at (set from the render settings) */
	private int pointSize;

	/** Sets the size, in pixels, the view draws points at, and renders again (JPanel's setSize overloads are untouched). */
	public void setSize(int pointSize) {
		this.pointSize = pointSize;
		setNeedsRefresh(true);
	}

	/** Runs the view's processing step: it renders what changed. */
	public void process() { refreshNow(); }

	/**
	 * Sets how the camera moves: walking keeps level (PlanarMotionNavigation) and turns the view about the eye with a
	 * drag, flying moves along the view (NormalizedMotionNavigation) and turns it about the pivot; other modes join no
	 * navigation.
	 */
	protected void setNavigation(ViewMode mode) {
		this.navigation = mode;
		// The old navigations are dropped. Because the list is copy-on-write, a key or mouse event
		// being handed out meanwhile still reaches the previous ones.
		navigations.clear();
		if (mode == ViewMode.WALK)
			navigations.add(new PlanarMotionNavigation(this, true));
		else if (mode == ViewMode.FLY)
			navigations.add(new NormalizedMotionNavigation(this, false));
	}

	public ViewMode getNavigation() { return navigation; }

	// ---- scene ---------------------------------------------------------------------------------

	public void addListener(ItemEventListener listener) { listeners.add(listener); }

	public void removeListener(ItemEventListener listener) { listeners.remove(listener); }

	public List<ItemEventListener> getListeners() { return listeners; }

	/** Tells the view's item listeners of an event of the view. */
	public void fireEvent(InputEventType type) {
		ItemEvent event = new ItemEvent(this, type);
		// The listener list is copy-on-write, so a listener may add or remove listeners while the
		// event is fired.
		for (ItemEventListener l : listeners)
			l.onItemEvent(event);
	}

	/** Builds (or rebuilds) the branch this view adds to the scene of the active view. */
	public BranchGroup buildGroup(@Nullable CaptureSource active, BranchGroup old) {
		return createBranch(active, old);
	}

	public BranchGroup createBranch(CaptureSource view, BranchGroup branchGroupIn) {
		return buildGeometry(view, branchGroupIn);
	}

	public BranchGroup buildGeometry(CaptureSource window, BranchGroup root) {
		// Without a branch to rebuild, a new empty one is returned.
		return root != null ? root : new BranchGroup();
	}

	public void releaseScene() {
		if (canvas != null)
			canvas.releaseScene();
	}

	public void scheduleRefresh() {
		// Each call queues its own refresh on the event thread. Several calls before it runs each
		// refresh once.
		SwingUtilities.invokeLater(() -> onRefresh(false));
	}

	public void onRefresh(boolean updatePose) {
		refreshAsync(updatePose);
	}

	protected boolean refreshAsync(boolean updatePose) {
		return refreshNow();
	}

	public boolean refreshNow() {
		// The flag is cleared before the repaint, so a refresh asked for during painting is not
		// lost.
		needsRefresh = false;
		repaint();
		return true;
	}

	protected boolean handleRenderPhase(Event2 state) {
		boolean painted = false;
		// Renderers paint over the Java3D frame only after it has rendered. Without a canvas,
		// paint() draws them on the panel instead, so they never paint on both.
		if (state == Event2.POST_RENDER && canvas != null)
			painted = renderers.paintAll(canvas.getGraphics2D(), this);
		return painted;
	}

	/** Told the values the context dispatches to its views (AppContext3.dispatch); views that use some override it. */
	public void onPanelEvent(PanelEvent event) {
	}

	/** Puts the view back to its start: no rotation, and the camera as {@link #resetCamera()} leaves it. */
	public void resetView() { rotation = 0; resetCamera(); }

	/**
	 * This resets only the view's scale, not the canvas zoom.
	 */
	public void resetZoom() { scaleX = scaleY = 1; setNeedsRefresh(true); }

	protected void moveTo(DoublePoint3 origin, Archive jumpTo, boolean resetLookAt) {
		getCanvas().moveTo(origin, resetLookAt);
	}

	protected Campaign getCampaign() { return getCanvas().getCampaign(); }

	/**
	 * Takes a model document dropped on the view (a file of the file tree, see SceneView's drop) into the scene it
	 * shows: its items are moved so that its anchor (in the document's coordinates) lies at the view's pivot, scaled to
	 * metres by the unit factor and, for a file with left-handed coordinates, mirrored to the program's right-handed
	 * ones (TransformUtils); the document is locked (read-only) as asked, marked loaded when ready, and filed in the
	 * shown campaign's library.
	 *
	 * @return the document, now part of the scene
	 */
	public Document3 capture(Document3 document, boolean leftHanded, double unitFactor, DoublePoint3 anchor,
			boolean locked, boolean ready) {
		DoublePoint3 pivot = getCanvas().getPivot();
		geom.Matrix4 toPivot = new geom.Matrix4();
		toPivot.setIdentity();
		// The pivot translation is applied last, so it is not scaled by the unit factor.
		toPivot.setTranslation(new org.jogamp.vecmath.Vector3d(pivot.x, pivot.y, pivot.z));
		geom.Matrix4 scale = new geom.Matrix4();
		scale.setIdentity();
		scale.setScale(unitFactor);
		geom.Matrix4 fromAnchor = new geom.Matrix4();
		fromAnchor.setIdentity();
		fromAnchor.setTranslation(new org.jogamp.vecmath.Vector3d(-anchor.x, -anchor.y, -anchor.z));
		// The product is read from right to left: subtract the anchor, mirror (only for
		// left-handed files), scale by the unit factor, then move to the pivot. The anchor
		// therefore lands exactly on the pivot. For example, with anchor (10,0,0), factor 0.001
		// and pivot (5,5,0), the point (1010,0,0) becomes (1000,0,0), then (1,0,0), then (6,5,0).
		geom.Matrix4 placement = Transforms.multiply(toPivot, scale, leftHanded ? TransformUtils.rightHandMatrix : null,
				fromAnchor);
		document.forEachNode(node -> node.applyTransform(placement));
		document.setFlag(Document3.FLAG_LOCKED, locked);
		document.setLoaded(ready);
		Campaign campaign = getCampaign();
		// Without a shown campaign the document is still placed and flagged, but it is not filed
		// in any library.
		if (campaign != null) {
			campaign.getLibrary().getDefaultDocument().addDocument(document, true);
		}
		// afterStore runs last, so the refresh it asks for sees the placed, flagged document.
		afterStore();
		return document;
	}

	/** Whether the view shows the element: one of the campaign the view shows (any element while it shows none). */
	public boolean accepts(@Nullable Archive element) {
		Campaign shown = getCampaign();
		// A null element is never accepted. An element with no campaign of its own is accepted by
		// every view.
		return element != null && (shown == null || element.getCampaign() == null || element.getCampaign() == shown);
	}

	// ---- picking -------------------------------------------------------------------------------

	public Hit pick(int x, int y, PickLayer mode, boolean select, boolean useMoving, int grabTolerance, boolean singleMode) {
		return pickAt(x, y, null, false, select, grabTolerance, singleMode);
	}

	public Hit pick(int x, int y, Filter filter, boolean collide, boolean isPick, int tolerance, boolean single) {
		return pickAt(x, y, filter, collide, isPick, tolerance, single);
	}

	/** Picks what the view's scene shows under the view point (x, y): the item its camera ray hits first, or null. */
	public Hit pickAt(int x, int y, Filter filter, boolean collide, boolean isPick, int tolerance, boolean single) {
		Hit hit = getCanvas().pick(new PointPairMapping(getCanvas(), null, new geom.Point2(x, y), null), 2, isPick, 0, false);
		if (hit != null)
			hit.owner = this;
		return hit;
	}

	protected boolean isMovable(Event2 source) { return interactive; }

	protected boolean handleDrop(DropTargetDropEvent dtde) {
		dtde.rejectDrop();
		return false;
	}

	public List<MenuEntry> getPickedItems(MenuContext context) { return new ArrayList<>(); }

	public List<MenuEntry> getMenuEntries(MenuContext context) { return getPickedItems(context); }

	// ---- AWT -----------------------------------------------------------------------------------

	/** A right-click (released where it was pressed) opens the view's menu at the pointer for what the session has picked. */
	public void mouseReleased(MouseEvent e) {
		// The menu opens only if the release is at exactly the pixel of the press. A drag of even
		// one pixel opens no menu.
		if (!SwingUtilities.isRightMouseButton(e) || !e.getPoint().equals(pressPoint))
			return;
		// If the session's target is not an ActionHandler, the entries are built for an empty
		// handler.
		ActionHandler picked = Session.getInstance().getCurrentTarget() instanceof ActionHandler target ? target
				: ActionHandler.create(List.of());
		List<MenuEntry> entries = getMenuEntries(new MenuContext(e.getComponent(), picked, e.getPoint()));
		// A null or empty entry list shows no menu.
		if (entries != null && !entries.isEmpty())
			new MenuContext(e.getComponent(), ActionHandler.create(entries), e.getPoint()).show();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		int width = getWidth();
		// Under CHANGE_SCREEN_SCALE the screen scale follows the width. Growing from 800 to 1200
		// pixels turns a scale of 1.0 into 1.5. The lastWidth > 0 check keeps the first resize
		// from dividing by zero.
		if (resizePolicy == ResizePolicy.CHANGE_SCREEN_SCALE && canvas != null && lastWidth > 0 && width > 0)
			canvas.getView().setScreenScale(canvas.getView().getScreenScale() * width / lastWidth);
		// A width of 0 (collapsed or hidden) is not stored. A later return to the old width
		// therefore rescales from the last real width, so going 800 to 0 to 800 leaves the scale
		// unchanged.
		if (width > 0)
			lastWidth = width;
		setNeedsRefresh(true);
	}

	@Override
	public void componentMoved(ComponentEvent e) { }

	@Override
	public void componentShown(ComponentEvent e) { setNeedsRefresh(true); }

	@Override
	public void componentHidden(ComponentEvent e) { }

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// With a canvas, the renderers are painted from handleRenderPhase instead of here.
		if (canvas == null && g instanceof Graphics2D g2)
			renderers.paintAll(g2, this);
	}

	/** The renderers that paint over a view, in the order they were added. */
	public static class RendererList {
		private final List<Renderer> list = new CopyOnWriteArrayList<>();

		public void addRenderer(Renderer renderer) {
			// A renderer equal to one already in the list is not added a second time.
			if (!list.contains(renderer))
				list.add(renderer);
		}

		public void removeRenderer(Renderer renderer) { list.remove(renderer); }

		/**
		 * The list returned is a snapshot; changing it does not change the renderers.
		 */
		public List<Renderer> getRenderers() { return new ArrayList<>(list); }

		/** @return whether one of the renderers painted */
		public boolean paintAll(Graphics2D g, CaptureSource source) {
			// With no graphics, nothing paints and the result is false.
			if (g == null)
				return false;
			boolean painted = false;
			for (Renderer r : list)
				if (r.shouldPaint(source))
					painted |= r.paint(g, source.getViewType(), source);
			return painted;
		}
	}

	// the state a locator view (PovPanel) keeps: its control panel, enabled render modes, loading/preview flags, the
	// campaign it is attached to, and which layers it draws
	private ControlPanel2 controlPanel;
	private final java.util.EnumSet<RenderMode> renderModes = java.util.EnumSet.noneOf(RenderMode.class);
	private boolean loading, previewing, attached;
	private Campaign attachedCampaign;
	private java.awt.Color titleColor = java.awt.Color.WHITE;
	private boolean renderSubImages, renderRings, renderMapBackground, renderStrips;

	protected final RenderState renderState = new RenderState();
	private boolean renderActive;

	public boolean isSuspended() { return renderState.suspended; }

	public void setSuspended(boolean suspended) { renderState.suspended = suspended; }

	/** Turns the canvas's rendering of this view on or off; turned on, it renders again. */
	public void setRenderActive(boolean active) {
		// Only a change from off to on asks for a refresh. Setting the same value again, or
		// turning rendering off, does not.
		boolean changed = renderActive != active;
		this.renderActive = active;
		if (changed && active) {
			setNeedsRefresh(true);
		}
	}

	public boolean isRenderActive() { return renderActive; }

	/** The one background thread the views render on, off the event thread. */
	private static final java.util.concurrent.ExecutorService RENDER_EXECUTOR =
			java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
				// The thread is a daemon, so it does not keep the program alive. With one thread,
				// submitted renders run one at a time, in order.
				Thread t = new Thread(r, "view-render");
				t.setDaemon(true);
				return t;
			});

	protected java.util.concurrent.ExecutorService getExecutor() { return RENDER_EXECUTOR; }

	// hooks a view type overrides (PovPanel: its locator, history, map link, scene, file drops and toolbar)

	/** The locator this view looks from; none in a plain view. */
	public Candidate getLocator() { return null; }

	/** The name of the locator the view looks from, or null. */
	public String getLocatorName() {
		Candidate locator = getLocator();
		return locator != null ? locator.getName() : null;
	}

	/** how the view displays its content (parsed from its saved variables) */
	protected DisplayMode2 displayMode = DisplayMode2.DEFAULT;

	public DisplayMode2 getDisplayMode() { return displayMode; }

	/** the top-left corner of the view's control-panel overlay */
	protected java.awt.Point overlayLocation = new java.awt.Point();

	public void setOverlayLocation(java.awt.Point location) { this.overlayLocation = location; }

	private Alignment alignment = Alignment.CENTER;

	/** Where the view's overlay sits along its edge. */
	public void setAlignment(Alignment alignment) { this.alignment = alignment; }

	public Alignment getAlignment() { return alignment; }

	/** Steps back (dir < 0) or forward in the view's history; a plain view has none. */
	public void navigateHistory(int dir) { }

	public String[] getBackEntries() { return new String[0]; }

	public String[] getForwardEntries() { return new String[0]; }

	/** Updates the map link of the view; waiting while its scene is not ready. */
	public void updateMapUrl(boolean waiting) { }

	/** Told when the scene the view shows changed. */
	public void onSceneChanged(SizeRange scene) { setNeedsRefresh(true); }

	/** Handles files dropped on the view; false when it takes none. */
	protected boolean handleFileDrop(java.awt.dnd.DropTargetDropEvent event, List<java.io.File> files, PrimitiveKind draggedObject) {
		return false;
	}

	/** The view's own toolbar entries. */
	protected List<MenuAction> getToolbarItems() { return new ArrayList<>(); }

	public ControlPanel2 getControlPanel() { return controlPanel; }

	/** The place the view's overlay map shows (see ControlPanel2.getPlace), or null without an overlay. */
	public OPlace getPlace() { return controlPanel != null ? controlPanel.getPlace() : null; }

	public void setControlPanel(ControlPanel2 controlPanel) { this.controlPanel = controlPanel; }

	/** Enables or disables one render mode of this view; refresh re-renders it now. */
	public void setRenderMode(RenderMode mode, boolean enabled, boolean refresh) {
		if (enabled) {
			renderModes.add(mode);
		} else {
			renderModes.remove(mode);
		}
		if (refresh) {
			setNeedsRefresh(true);
		}
	}

	public boolean isRenderModeEnabled(RenderMode mode) { return renderModes.contains(mode); }

	/** Whether any render mode is enabled for this view. */
	public boolean isRenderModeSupported() { return !renderModes.isEmpty(); }

	public boolean isRenderable() { return canActivate(); }

	public void setLoading(boolean loading) { this.loading = loading; repaint(); }

	public boolean isLoading() { return loading; }

	public void setPreviewing(boolean previewing) { this.previewing = previewing; }

	public boolean isPreviewing() { return previewing; }

	public java.awt.Color getTitleColor() { return titleColor; }

	public void setTitleColor(java.awt.Color titleColor) { this.titleColor = titleColor; }

	/** Attaches the view to a campaign (null: the canvas's campaign), so it follows and renders it. */
	public void attachCampaign(@Nullable Campaign campaign) {
		this.attachedCampaign = campaign;
		// Attaching null still marks the view attached. getAttachedCampaign then falls back to the
		// canvas's campaign.
		this.attached = true;
		setNeedsRefresh(true);
	}

	public void detachCampaign(@Nullable Campaign campaign) {
		// A null campaign detaches from any campaign. A campaign other than the attached one
		// leaves the attachment as it is.
		if (campaign == null || campaign == attachedCampaign) {
			this.attached = false;
			this.attachedCampaign = null;
		}
	}

	public void initCampaign(@Nullable Campaign campaign) { attachCampaign(campaign); }

	public boolean isAttached() { return attached; }

	public Campaign getAttachedCampaign() { return attachedCampaign != null ? attachedCampaign : getCampaign(); }

	public void setHovered(boolean hovered) { this.hovered = hovered; }

	public void setRenderSubImages(boolean render) { this.renderSubImages = render; }

	public boolean isRenderSubImages() { return renderSubImages; }

	public void setRenderRings(boolean render) { this.renderRings = render; }

	public boolean isRenderRings() { return renderRings; }

	public void setRenderMapBackground(boolean render) { this.renderMapBackground = render; }

	public boolean isRenderMapBackground() { return renderMapBackground; }

	public void setRenderStrips(boolean render) { this.renderStrips = render; }

	public boolean isRenderStrips() { return renderStrips; }

	// the point-of-view state of the view: the image layer it shows, its locator pose, its saved key

	/** the image layer (plain, enhanced, panoramic, ...) the view shows */
	protected ImageRequest viewpoint;
	/** the key the view is saved and restored under in a layout */
	protected int panelId;

	public ImageRequest getViewpoint() { return viewpoint; }

	/** @return where the camera stands: at the eye, looking along the view direction (the inverse look-at), with the canvas zoom as the scale */
	public Viewpoint getCameraViewpoint() {
		AppearanceFactory canvas = getCanvas();
		DoubleVector3 direction = new DoubleVector3();
		DoublePoint3 eye = new DoublePoint3();
		DoubleVector3 up = new DoubleVector3();
		canvas.getCamera(direction, eye, up, null);
		org.jogamp.java3d.Transform3D placement = new org.jogamp.java3d.Transform3D();
		// lookAt builds the viewing transform (world to eye). Inverting it gives the camera's
		// placement in the world.
		placement.lookAt(eye, new org.jogamp.vecmath.Point3d(eye.x + direction.x, eye.y + direction.y, eye.z + direction.z), up);
		placement.invert();
		return new Viewpoint(placement, canvas.getZoom());
	}

	/** Shows the image layer; forcePanorama shows it again when unchanged, syncRender only records it. */
	protected void setViewpoint(ImageRequest request, boolean forcePanorama, boolean syncRender) {
		// An equal request is ignored unless forcePanorama is set. A null request equals only a
		// null viewpoint.
		if (!forcePanorama && java.util.Objects.equals(viewpoint, request))
			return;
		this.viewpoint = request;
		// With syncRender the new layer is only recorded and no refresh is scheduled.
		if (!syncRender)
			setNeedsRefresh(true);
	}

	/** Shows the view from the locator of a history entry, in the image layer and scene given; a plain view has none. */
	public void showLocator(LocatedHolder entry, ImageRequest request, SizeRange scene, FadeFuture fadeOut) { }

	/** Restores the key the view was saved under. */
	protected void applyLocatorKey(int key) { this.panelId = key; }

	/** Puts the camera at the locator, looking at the held point, with the field of view given (null: unchanged). */
	protected void applyLocatorPose(Candidate locator, DoublePoint3 lookAt, Double fieldOfView) {
		getCanvas().lookAt(locator.getPosition(), lookAt, locator.getUpDirection());
		// A null field of view leaves the canvas's field of view as it is.
		if (fieldOfView != null)
			getCanvas().setFieldOfView(fieldOfView);
	}

	/** Titles the view after the locator of its owner; without one, after the view's own label. */
	protected void changeTitle(@Nullable LegacyOwner owner) {
		Candidate locator = owner != null ? owner.getLocator() : null;
		// Without a locator the title is set to null, so getTitle falls back to the label.
		setTitle(locator != null ? locator.getName() : null, true);
	}

	/** Whether the view can be used now: open and on screen. */
	public boolean isAvailable() { return isOpen() && isShowing(); }

	/** Moves the camera to look at the point, for an item of the scene (forward: the item is selected too). */
	protected void moveTo(DoublePoint3 location, Item element, boolean forward) {
		getCanvas().moveTo(location, false);
	}

	/** Selects the item in the application. */
	protected void selectItem(Item element) {
		// Nothing is selected without a context or an item.
		if (app != null && element != null)
			app.select(element);
	}
}
