package unnamed;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GraphicsConfigTemplate3D;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.utils.picking.PickCanvas;
import org.jogamp.java3d.utils.universe.SimpleUniverse;
import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Vector3d;

import geom.Attribute;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector2;
import geom.DoubleVector3;
import geom.Matrix4;

/**
 * The Java3D canvas of a view ({@link CaptureSource}) with its camera: where the eye is, where it
 * looks, its field of view and projection. It turns view points into world rays and points and
 * back. Its static members build the appearances of handles and highlights through the shared
 * {@link AppearanceStyles}.
 */
public class AppearanceFactory extends Canvas3D {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all canvases whose own styles are not set (see stylesOf).
	 */
	private static AppearanceStyles styles = new AppearanceStyles();

	private final CaptureSource owner;
	/**
	 * Copy-on-write, so listeners can be added or removed while tellPhase iterates over them
	 * during a render.
	 */
	private final List<SelectionHandler> renderListeners = new CopyOnWriteArrayList<>();

	/**
	 * The default camera is 10 units from the pivot at the origin, looking along +y with +z up.
	 * resetView restores the same layout.
	 */
	private final DoublePoint3 eye = new DoublePoint3(0, -10, 0);
	private final DoubleVector3 direction = new DoubleVector3(0, 1, 0);
	private final DoubleVector3 up = new DoubleVector3(0, 0, 1);
	private final DoublePoint3 pivot = new DoublePoint3();
	private double fieldOfView = Math.toRadians(60);
	/** world width the view shows in orthographic projection */
	private double orthoWidth = 20;
	private ProjectionType projection = ProjectionType.PERSPECTIVE;
	private Campaign campaign;
	private RuntimeConfig runtimeConfig;
	private Scene3DView scene;
	private boolean pickable = true;
	private boolean cameraLocked;
	private int nodePickRadius = 5;
	/** the colours of the background gradient, top and bottom, or null */
	private Color backgroundTop, backgroundBottom;
	/** the image drawn over each frame, or null */
	private java.awt.image.BufferedImage overlayImage;
	/** the styles of this canvas's filled and line appearances; null: the shared styles */
	private AppearanceStyles filledStyles, lineStyles;
	/** the camera marker the context dispatched to this view (PovPanel.onPanelEvent), or null */
	private CameraPreview preview;
	/** whether the camera is moving by itself (an animated flight); a view made the primary one stops it */
	private boolean animating;
	/** The settings of the capture device this canvas shows (ControlPanel2 centres the map on its area); none until set. */
	private DeviceSettings2 deviceSettings;

	public AppearanceFactory(CaptureSource owner) {
		super(preferredConfiguration());
		this.owner = owner;
	}

	private static GraphicsConfiguration preferredConfiguration() {
		GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
		// Uses the best configuration the default screen offers for a default 3D template.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getBestConfiguration(template);
	}

	/** Loads the look of handles and highlights from the settings; the program calls it once at start. */
	public static void init() {
		AppearanceStyles.loadSettings(AppContext3.getInstance());
	}

	/** @return the styles every appearance is built from */
	public static AppearanceStyles styles() {
		return styles;
	}

	// ---- appearances -----------------------------------------------------------------------------

	public static Appearance createAppearance(HandleState state, String name, String category, boolean option,
			Appearance base, Color color, AppearanceFactory factory, boolean filled) {
		return stylesOf(factory, filled).getAppearance(state, name, category, option, null, color, factory, filled);
	}

	/** The styles the canvas builds its filled or its line appearances from: its own when set, else the shared ones. */
	private static AppearanceStyles stylesOf(AppearanceFactory factory, boolean filled) {
		// A null canvas, or a canvas without its own styles for that kind, uses the shared styles.
		AppearanceStyles own = factory == null ? null : filled ? factory.filledStyles : factory.lineStyles;
		return own != null ? own : styles;
	}

	/** Sets the styles this canvas's filled and line appearances are built from (null: the shared styles). */
	public void setAppearanceStyles(AppearanceStyles filled, AppearanceStyles lines) {
		this.filledStyles = filled;
		this.lineStyles = lines;
	}

	public static Appearance build(HandleState state, boolean option, String name, Appearance base, AppearanceFactory factory) {
		return styles.getAppearance(state, name, "", option, null, null, factory, false);
	}

	public static Appearance build(HandleState state, String name, String category, boolean option, Appearance base,
			Color color, AppearanceFactory factory, boolean filled) {
		return createAppearance(state, name, category, option, base, color, factory, filled);
	}

	public static Color colorFor(HandleState state, String name, Color fallback, Appearance base, AppearanceFactory factory) {
		return AppearanceStyles.resolveColor(state, name, fallback, base);
	}

	public static Color resolveColor(HandleState state, String name, Color fallback, Appearance base, AppearanceFactory factory) {
		return AppearanceStyles.resolveColor(state, name, fallback, base);
	}

	public static Color vertexColor(HandleState state, String name, Color fallback, Appearance base, AppearanceFactory factory) {
		return AppearanceStyles.resolveColor(state, name, fallback, base);
	}

	public static Material createMaterial(HandleState state, boolean option, String name, Appearance base, AppearanceFactory factory) {
		Attribute diffuse = AppearanceStyles.resolveDiffuse(state, name, Color.WHITE, base);
		return AppearanceStyles.createDefaultMaterial(diffuse != null ? diffuse : new Attribute(1f, 1f, 1f));
	}

	// ---- camera motions ------------------------------------------------------------------------

	/**
	 * @return the camera transform turned about the pivot by the offset's angles (x about the
	 *         vertical axis, y about the camera's side axis)
	 */
	public static Matrix4 create(Matrix4 target, DoubleVector2 offset, DoublePoint3 pivot) {
		// The turn is a rotation about the world z axis by -offset.x, then about the camera's side
		// axis (the matrix's first column) by -offset.y.
		Transform3D t = new Transform3D(target);
		Vector3d side = new Vector3d(target.m00, target.m10, target.m20);
		Transform3D turn = new Transform3D();
		Transform3D step = new Transform3D();
		step.setRotation(new AxisAngle4d(0, 0, 1, -offset.getX()));
		turn.mul(step);
		step.setRotation(new AxisAngle4d(side, -offset.getY()));
		turn.mul(step);
		Transform3D toPivot = new Transform3D();
		toPivot.setTranslation(new Vector3d(pivot));
		Transform3D fromPivot = new Transform3D();
		fromPivot.setTranslation(new Vector3d(-pivot.x, -pivot.y, -pivot.z));
		// result = T(pivot) * turn * T(-pivot) * target. The camera is moved so the pivot is at
		// the origin, turned, and moved back, so it orbits the pivot rather than its own position.
		Transform3D result = new Transform3D(toPivot);
		result.mul(turn);
		result.mul(fromPivot);
		result.mul(t);
		return new Matrix4(result);
	}

	/** @return the camera transform moved sideways by dx and up by dy in its own axes (down when invert) */
	public static Matrix4 createPan(Matrix4 target, double dx, double dy, boolean invert) {
		Matrix4 result = new Matrix4(target);
		double sy = invert ? -dy : dy;
		// The first and second columns are the camera's side and up axes, so the eye moves -dx
		// along its side and sy along its up direction. For example, dx = 1 moves it one unit
		// towards its left.
		result.m03 += -dx * target.m00 + sy * target.m01;
		result.m13 += -dx * target.m10 + sy * target.m11;
		result.m23 += -dx * target.m20 + sy * target.m21;
		return result;
	}

	// ---- the view ------------------------------------------------------------------------------

	public CaptureSource getCapture() { return owner; }

	public CaptureSource getCaptureSource() { return owner; }

	/** @return a picker casting this view's pick rays into the campaign's frame */
	public MeshPicker getPicker(Campaign campaign) { return new MeshPicker(this, campaign); }

	/** @return the node the scene shows at the view point (what a pick there hits), or null */
	public Node7 findNodeAt(int x, int y) {
		Hit hit = owner != null ? owner.pickAt(x, y, null, false, false, 0, true) : null;
		// Any hit whose source is not a Node7 yields null.
		return hit != null && hit.getSource() instanceof Node7 node ? node : null;
	}

	public CaptureSource getCamera() { return owner; }

	public DeviceSettings2 getDeviceSettings() { return deviceSettings; }

	/** Whether the view the canvas belongs to is active (its scene then takes events). */
	public boolean isActive() { return owner != null && owner.isActive(); }

	public Scene3DView getScene() { return scene; }

	/** @return the mapping between this view's pixels and the world, in the frame (the world when null) */
	public ViewMapper getScene(Options2 frame) { return new ViewMapper(this, frame); }

	public void setScene(Scene3DView scene) { this.scene = scene; }

	/** The live group of the scene that overlays (the manipulators' handles) are added to and removed from. */
	public BranchGroup getSceneGroup() { return scene != null ? scene.getContentGroup() : null; }

	public RuntimeConfig getConfig() { return runtimeConfig; }

	public RuntimeConfig getRuntimeConfig() { return runtimeConfig; }

	public void setRuntimeConfig(RuntimeConfig config) { this.runtimeConfig = config; }

	public Campaign getCampaign() { return campaign; }

	public void setCampaign(Campaign campaign) { this.campaign = campaign; }

	public String getLabel() { return owner != null ? owner.getLabel() : getName(); }

	public Measure2 getMode() { return owner != null ? owner.getViewType() : Measure2.UNKNOWN; }

	public ProjectionType getProjection() { return projection; }

	public void setProjection(ProjectionType projection) { this.projection = projection; placeCamera(false); }

	public double getFieldOfView() { return fieldOfView; }

	public void setFieldOfView(double fieldOfView) { this.fieldOfView = fieldOfView; placeCamera(false); }

	public boolean isPickable() { return pickable; }

	public void setPickable(boolean pickable) { this.pickable = pickable; }

	public boolean isCameraLocked() { return cameraLocked; }

	public void setCameraLocked(boolean locked) { this.cameraLocked = locked; }

	/** @return the pick radius around a node, in pixels */
	public int getNodePickRadius() { return nodePickRadius; }

	/** @return the pick tolerance, in pixels, for the precision: a precise pick takes the shared pick tolerance */
	public double getPickPrecision(PickPrecision precision) {
		return PickDispatcher.pickTolerance;
	}

	/** @return whether this canvas shows the program's main 3D view */
	public boolean isDefault() { return owner == null || owner.getViewType() == Measure2.VIEW3D; }

	/** Adds a renderer that paints over the view and is told of each render phase. */
	public void attach(Renderer renderer) {
		if (owner != null)
			owner.getRenderers().addRenderer(renderer);
		if (renderer instanceof SelectionHandler handler)
			addRenderListener(handler);
	}

	public void addRenderListener(SelectionHandler handler) {
		// A handler already registered is not added twice, so it hears each phase once.
		if (!renderListeners.contains(handler))
			renderListeners.add(handler);
	}

	@Override
	public void preRender() {
		tellPhase(Event2.PRE_RENDER);
	}

	@Override
	public void postRender() {
		tellPhase(Event2.POST_RENDER);
	}

	/**
	 * Tells the render listeners of a frame's phase, then the view: through the selection handler the view set
	 * ({@link #setSelectionHandler}), else through its own handleRenderPhase. The background gradient, if any, is drawn
	 * before a frame, the overlay image after it.
	 */
	private void tellPhase(Event2 phase) {
		// The gradient is drawn only when both colours are set. It is drawn before the 3D frame,
		// so the scene paints over it.
		if (phase == Event2.PRE_RENDER && backgroundTop != null && backgroundBottom != null) {
			java.awt.Graphics2D g = getGraphics2D();
			g.setPaint(new java.awt.GradientPaint(0, 0, backgroundTop, 0, getHeight(), backgroundBottom));
			g.fillRect(0, 0, getWidth(), getHeight());
			getGraphics2D().flush(false);
		}
		// Phase order: the render listeners first, then the view's handler (or the view itself),
		// then every registered ViewEventHandler, each with its own event.
		for (SelectionHandler h : renderListeners)
			h.accepts(phase);
		if (selectionHandler != null)
			selectionHandler.accepts(phase);
		else if (owner != null)
			owner.handleRenderPhase(phase);
		AppContext3 context = AppContext3.getInstance();
		if (context != null && owner != null)
			for (ViewEventHandler handler : context.getRegistered(ViewEventHandler.class))
				handler.onEvent(new RenderEvent(owner, phase));
		// The overlay image is drawn after everything else, so it covers the frame.
		if (phase == Event2.POST_RENDER && overlayImage != null) {
			getGraphics2D().drawImage(overlayImage, 0, 0, null);
			getGraphics2D().flush(false);
		}
	}

	public void releaseScene() {
		renderListeners.clear();
	}

	/** @return whether the overlay layer whose visibility the settings keep under the key is shown (hidden without settings) */
	public boolean isLayerVisible(String key) {
		AppContext3 app = AppContext3.getInstance();
		Settings3 settings = app != null ? app.getSettings() : null;
		// A missing key, or missing settings, counts as hidden.
		return settings != null && settings.getBoolean(key, false);
	}

	/**
	 * Picks along a world ray (the mapping's first point and line) among the items the canvas's 3D view shows.
	 * @param type the pick type ({@link PickRequest#type}; 2: the nearest visible point)
	 * @param select whether the hit is to be selected (the view's item pick selects nothing, so neither does this)
	 * @param flags the pick flags ({@link PickRequest#flags})
	 * @param ignoreTransparent whether transparent items are passed over (the item pick takes all shown items)
	 * @return the hit nearest to the ray's start (its point in the world), or null without a view or a hit
	 */
	public Hit pick(PointPairMapping ray, int type, boolean select, int flags, boolean ignoreTransparent) {
		if (scene == null || ray == null || ray.pointA == null || ray.lineA == null)
			return null;
		return scene.pickItem(new PickRequest(new PickRay(ray.pointA, ray.lineA), 0, 0, flags, type, null, null, null));
	}

	/** Builds the canvas's scene graph once, after the view has set the canvas up. */
	public void initialize() {
		// Builds the scene only once; later calls keep the existing scene.
		if (scene == null)
			scene = new Scene3DView(this);
	}

	/**
	 * Once on screen the canvas draws its scene: the scene's root group, as the view has built it, goes live in the
	 * canvas's universe.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		BranchGroup root = getRootGroup();
		// The root is attached only while it is not yet live, so a second addNotify does not add
		// it to the universe again.
		if (root != null && !root.isLive()) {
			getView(); // makes the canvas's universe unless another view holds the canvas
			if (universe != null)
				universe.addBranchGraph(root);
		}
	}

	/** @return the rendering state of the view the canvas belongs to (its scene, waiting, suspended), or null */
	public RenderState getState() { return owner != null ? owner.renderState : null; }

	/** @return whether the camera is moving by itself (see {@link #setAnimating}) */
	public boolean isAnimating() { return animating; }

	/** Starts or stops the camera's own motion (false: the camera stays where it is until the user moves it). */
	public void setAnimating(boolean animating) { this.animating = animating; }

	/** Makes the view the canvas belongs to the active one, or not (see {@link #isActive}). */
	public void setActive(boolean active) {
		if (owner != null)
			owner.setActive(active);
	}

	/** @return the root group of the canvas's scene, or null before {@link #initialize} */
	public BranchGroup getRootGroup() { return scene != null ? scene.getRootGroup() : null; }

	/** @return the group that moves with the camera (the frame is not used), or null before {@link #initialize} */
	public BranchGroup getViewGroup(Object frame) { return scene != null ? scene.getCameraGroup() : null; }

	/** Sets the colours of the background gradient drawn behind each frame, top to bottom (the theme's primary and secondary). */
	public void setBackgroundColors(Color top, Color bottom) {
		this.backgroundTop = top;
		this.backgroundBottom = bottom;
		repaint();
	}

	/** Keeps the camera marker the context dispatched to this view (null: none). */
	public void setPreview(CameraPreview preview) {
		this.preview = preview;
	}

	/** Sets the image drawn over each frame (null: none). */
	public void setOverlayImage(java.awt.image.BufferedImage image) {
		this.overlayImage = image;
		repaint();
	}

	public PickCanvas getPickCanvas() {
		return scene != null ? new PickCanvas(this, scene.getRootGroup()) : null;
	}

	// ---- camera --------------------------------------------------------------------------------

	/** Puts the camera back to look at the pivot from the default side. */
	public void resetView() {
		// Direction, up and eye are restored before placing, so the eye is again 10 units behind
		// the pivot along +y.
		direction.set(0, 1, 0);
		up.set(0, 0, 1);
		eye.set(pivot.x, pivot.y - 10, pivot.z);
		placeCamera(true);
	}

	/** Puts the camera back to look at the origin from the default side. */
	public void reset() {
		pivot.set(0, 0, 0);
		resetView();
	}

	/** The point the camera looks at (what {@link #moveTo} takes back); the frame is not used. */
	public TreeLoader.Progress getTranslation(Object frame) {
		return new TreeLoader.Progress(pivot);
	}

	/** Moves the camera so that it looks at the point (from the same side unless resetLookAt). */
	public void moveTo(DoublePoint3 target, boolean resetLookAt) {
		if (target == null)
			return;
		if (resetLookAt) {
			direction.set(0, 1, 0);
			up.set(0, 0, 1);
		}
		// The eye-to-pivot distance is taken before the pivot moves, so the camera keeps its
		// distance from the new target.
		double distance = eye.distance(pivot);
		pivot.set(target);
		eye.set(target.x - direction.x * distance, target.y - direction.y * distance, target.z - direction.z * distance);
		placeCamera(true);
	}

	public void lookAt(DoublePoint3 from, DoublePoint3 at, DoubleVector3 upVector) {
		eye.set(from);
		pivot.set(at);
		direction.sub(at, from);
		// When from equals at, the direction stays zero rather than being normalized.
		if (direction.lengthSquared() > 0)
			direction.normalize();
		if (upVector != null)
			up.set(upVector);
		placeCamera(true);
	}

	public DoublePoint3 getPivot() { return new DoublePoint3(pivot); }

	public void setPivot(DoublePoint3 p) { pivot.set(p); }

	/**
	 * Fills the camera's view direction, eye position and up vector into those of the arguments
	 * that are not null.
	 */
	public void getCamera(DoubleVector3 dir, DoublePoint3 position, DoubleVector3 upVector, Object frame) {
		if (dir != null)
			dir.set(direction);
		if (position != null)
			position.set(eye);
		if (upVector != null)
			upVector.set(up);
	}

	public void getView(DoubleVector3 dir, DoublePoint3 position, DoubleVector3 upVector, Object frame) {
		getCamera(dir, position, upVector, frame);
	}

	public void getViewFrame(DoubleVector3 dir, DoublePoint3 position, DoubleVector3 upVector, Object frame) {
		getCamera(dir, position, upVector, frame);
	}

	public void fillTransform(DoubleVector3 dir, DoublePoint3 position, DoubleVector3 upVector, Object frame) {
		getCamera(dir, position, upVector, frame);
	}

	public void computeProjection(DoubleVector3 dir, DoublePoint3 position, DoubleVector3 upVector, Object frame) {
		getCamera(dir, position, upVector, frame);
	}

	public void computeRay(DoubleVector3 dir, DoublePoint3 position, DoubleVector3 upVector, Campaign frame) {
		getCamera(dir, position, upVector, frame);
	}

	public void queryGeometry(DoubleVector3 dir, DoublePoint3 position, DoubleVector3 upVector, Object frame) {
		getCamera(dir, position, upVector, frame);
	}

	/** Fills the camera's view direction, eye position and up vector like {@link #getCamera}, the eye into any 3D tuple. */
	public void fillBounds(DoubleVector3 dir, org.jogamp.vecmath.Tuple3d position, DoubleVector3 upVector, Object frame) {
		if (dir != null)
			dir.set(direction);
		if (position != null)
			position.set(eye);
		if (upVector != null)
			upVector.set(up);
	}

	/**
	 * @return the vanishing point of the view in the campaign's frame (world coordinates for null): where its line of
	 *         sight ends, at the back clip distance ahead of the eye
	 */
	public DoublePoint3 locate(Campaign frame) {
		DoublePoint3 position = new DoublePoint3(eye);
		// For example, an eye at (0, -10, 0) looking along +y with a back clip of 10 gives (0, 0,
		// 0).
		position.scaleAdd(getOriginY(), direction, position);
		return frame != null ? Projector.toLocal(position, frame) : position;
	}

	/**
	 * Moves the camera, along its present view direction, so that the whole box (in the frame's coordinates; null: the
	 * world's) is in view: the pivot goes to the box's centre, the eye back by the distance the field of view needs.
	 */
	public void fitView(BoundingBox2 bounds, Object frame, boolean repaintNow) {
		if (!BoundingBox2.isValid(bounds))
			return;
		DoublePoint3 center = Projector.toWorld(bounds.getCenter(), frame);
		// The radius is half the box's diagonal; the eye goes back by radius / sin(fov / 2). For a
		// 2 x 2 x 1 box: diagonal 3, radius 1.5, fov 60° -> 1.5 / 0.5 = 3.
		double radius = 0.5 * Math.sqrt(bounds.getWidth() * bounds.getWidth() + bounds.getHeight() * bounds.getHeight()
				+ bounds.getDepth() * bounds.getDepth());
		double distance = radius / Math.sin(fieldOfView / 2);
		pivot.set(center);
		eye.set(center.x - direction.x * distance, center.y - direction.y * distance, center.z - direction.z * distance);
		// A flat, zero-size box keeps the previous orthographic width.
		if (radius > 0)
			orthoWidth = 2 * radius;
		placeCamera(repaintNow);
	}

	/** Fits the camera, as {@link #fitView(BoundingBox2, Object, boolean)} does, to all that the scene shows (its root group's bounds). */
	public void fitView() {
		BranchGroup root = getRootGroup();
		// A live root without ALLOW_BOUNDS_READ would throw on getBounds, so the fit is skipped.
		if (root == null || root.isLive() && !root.getCapability(org.jogamp.java3d.Node.ALLOW_BOUNDS_READ))
			return;
		org.jogamp.java3d.BoundingSphere sphere = new org.jogamp.java3d.BoundingSphere(root.getBounds());
		org.jogamp.vecmath.Point3d c = new org.jogamp.vecmath.Point3d();
		sphere.getCenter(c);
		// A cube of half-side r/√3 has a half-diagonal of exactly r, so fitView's radius equals
		// the sphere's. The guard below also rejects empty bounds, where the radius is zero,
		// negative, NaN or infinite.
		double r = sphere.getRadius() / Math.sqrt(3);
		if (!(r > 0) || Double.isInfinite(r))
			return;
		fitView(new BoundingBox2(new DoublePoint3(c.x - r, c.y - r, c.z - r), new DoublePoint3(c.x + r, c.y + r, c.z + r)), null, true);
	}

	/** @return the eye position */
	public DoublePoint3 getCameraPosition(Object frame) { return new DoublePoint3(eye); }

	public DoublePoint3 resolvePoint(Object frame) { return new DoublePoint3(eye); }

	public DoublePoint3 getCoordinate(Object frame) { return new DoublePoint3(eye); }

	/** @return where the view's rays start (the mouse lines of a perspective view): the eye */
	public DoublePoint3 defaultPoint(Object frame) {
		return new DoublePoint3(eye);
	}

	/** @return the camera's turn, as a rotation matrix: its side, up (square to the view direction, as vectorAt takes it) and back axes */
	public Matrix4 getRotation() {
		return rotationOf(direction, up);
	}

	/** The rotation of a camera looking along dir: its side, up (square to dir, near upVector) and back axes. */
	private static Matrix4 rotationOf(DoubleVector3 dir, DoubleVector3 upVector) {
		DoubleVector3 side = new DoubleVector3();
		// side = dir x up. When dir is parallel to up, side is zero and normalizing gives NaN;
		// computeCameraTransform rules this out.
		side.cross(dir, upVector);
		side.normalize();
		DoubleVector3 camUp = new DoubleVector3();
		camUp.cross(side, dir);
		Matrix4 m = new Matrix4();
		m.setIdentity();
		m.m00 = side.x; m.m10 = side.y; m.m20 = side.z;
		m.m01 = camUp.x; m.m11 = camUp.y; m.m21 = camUp.z;
		// The third column is the back axis, -dir, as in Java3D's convention of a camera looking
		// down its -z.
		m.m02 = -dir.x; m.m12 = -dir.y; m.m22 = -dir.z;
		return m;
	}

	/** @return the size in pixels that movements are measured against: the larger side of the view */
	public int getReferenceSize() { return Math.max(1, Math.max(getWidth(), getHeight())); }

	// ---- view points and world -----------------------------------------------------------------

	/** @return the unit direction of the ray from the eye through the view point (x, y) */
	public DoubleVector3 vectorAt(int x, int y, Object frame) {
		if (projection == ProjectionType.ORTHOGRAPHIC)
			return new DoubleVector3(direction);
		// At least 1 pixel, so a canvas not yet laid out does not divide by zero.
		int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		double half = Math.tan(fieldOfView / 2);
		// The field of view is horizontal. sx runs from -half at the left edge to +half at the
		// right, and sy is scaled by h/w so pixels stay square. At 800 x 600 and 60°: half =
		// 0.577; x = 800 gives sx = 0.577, and y = 0 gives sy = 0.433.
		double sx = (2.0 * x / w - 1) * half;
		double sy = (1 - 2.0 * y / h) * half * h / w;
		DoubleVector3 side = new DoubleVector3();
		side.cross(direction, up);
		side.normalize();
		DoubleVector3 trueUp = new DoubleVector3();
		trueUp.cross(side, direction);
		DoubleVector3 ray = new DoubleVector3(direction);
		ray.scaleAdd(sx, side, ray);
		ray.scaleAdd(sy, trueUp, ray);
		ray.normalize();
		return ray;
	}

	public DoubleVector3 unproject(int x, int y, Object frame) { return vectorAt(x, y, frame); }

	/** @return the world point of the pick's intersection nearest the eye, or null when it has none */
	public DoublePoint3 toPoint(org.jogamp.java3d.utils.picking.PickResult result) {
		org.jogamp.java3d.utils.picking.PickIntersection nearest = result.getClosestIntersection(eye);
		return nearest != null ? new DoublePoint3(nearest.getPointCoordinatesVW()) : null;
	}

	/** @return the near clip distance of the view (its front clip distance), Java 3D's 0.1 before a view is attached */
	public double getOriginX() {
		org.jogamp.java3d.View view = getView();
		return view != null ? view.getFrontClipDistance() : 0.1;
	}

	/** Sets the near clip distance of the view (read back by {@link #getOriginX}); no effect before a view is attached. */
	public void setFrontClip(double distance) {
		org.jogamp.java3d.View view = getView();
		if (view != null)
			view.setFrontClipDistance(distance);
	}

	/** Sets the far clip distance of the view (read back by {@link #getOriginY}); no effect before a view is attached. */
	public void setBackClip(double distance) {
		org.jogamp.java3d.View view = getView();
		if (view != null)
			view.setBackClipDistance(distance);
	}

	/** @return the far clip distance of the view (its back clip distance), Java 3D's 10 before a view is attached */
	public double getOriginY() {
		org.jogamp.java3d.View view = getView();
		return view != null ? view.getBackClipDistance() : 10;
	}

	/** @return the camera's placement in the frame: at the eye, its z axis (the camera's back) against the view direction */
	public Transform transformFor(Options2 frame) {
		Transform placement = new Transform();
		placement.setPosition(Options2.toLocalPoint(eye, frame));
		DoubleVector3 back = Options2.toLocalVector(direction, frame);
		back.negate();
		placement.alignTo((geom.Vector3) back, true);
		return placement;
	}

	/** @return the pyramid the camera sees, in the frame; the field of view is the angle across */
	public ViewFrustum trackFor(Options2 frame) {
		int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		double halfX = fieldOfView / 2;
		// The vertical half-angle follows from the horizontal one. At 60° and 800 x 600:
		// atan(0.577 * 0.75) is about 23.4°.
		double halfY = Math.atan(Math.tan(halfX) * h / w);
		return new ViewFrustum(Options2.toLocalPoint(eye, frame), Options2.toLocalVector(up, frame),
				Options2.toLocalVector(direction, frame), halfX, halfY, getOriginX(), getOriginY());
	}

	/** @return the world point under the view point (x, y) at the pivot's distance */
	public DoublePoint3 pointAt(int x, int y) {
		DoubleVector3 ray = vectorAt(x, y, null);
		if (projection == ProjectionType.ORTHOGRAPHIC) {
			int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
			// World units per pixel; for example, a width of 20 over 800 pixels gives 0.025.
			double scale = orthoWidth / w;
			DoubleVector3 side = new DoubleVector3();
			side.cross(direction, up);
			side.normalize();
			DoubleVector3 trueUp = new DoubleVector3();
			trueUp.cross(side, direction);
			trueUp.normalize();
			DoublePoint3 p = new DoublePoint3(pivot);
			p.scaleAdd((x - w / 2.0) * scale, side, p);
			p.scaleAdd((h / 2.0 - y) * scale, trueUp, p);
			return p;
		}
		// Perspective points lie at the pivot's distance along their own ray, so points off the
		// centre lie on a sphere around the eye, not in the pivot's plane.
		return pointOnRay(ray, eye.distance(pivot));
	}

	public DoublePoint3 toWorld(int x, int y, Object frame) { return pointAt(x, y); }

	public DoublePoint3 getCoordinate(int x, int y) { return pointAt(x, y); }

	private DoublePoint3 pointOnRay(DoubleVector3 ray, double distance) {
		DoublePoint3 p = new DoublePoint3(eye);
		p.scaleAdd(distance, ray, p);
		return p;
	}

	/**
	 * Fills the world box the view shows, from the eye out to the back clip distance: its lowest corner into
	 * {@code min} and its extent into {@code size}; {@code direction}, when not null, gets the view direction.
	 * Markers outside the box are off screen (MapObject.drawAt).
	 */
	public void getViewport(DoubleVector3 size, DoublePoint3 min, DoubleVector3 direction, Object frame) {
		int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		BoundingBox2 box = new BoundingBox2();
		// Steps by the full width and height, so the loops visit exactly the four corners; w, h >=
		// 1 ensures both loops end.
		for (int x = 0; x <= w; x += w) {
			for (int y = 0; y <= h; y += h) {
				if (projection == ProjectionType.ORTHOGRAPHIC) {
					DoublePoint3 p = pointAt(x, y);
					DoublePoint3 near = new DoublePoint3(p), far = new DoublePoint3(p);
					// In orthographic projection, each corner runs from the eye's plane (the
					// pivot's distance back) to the back clip distance beyond the pivot's plane.
					near.scaleAdd(-eye.distance(pivot), this.direction, near);
					far.scaleAdd(getOriginY(), this.direction, far);
					box.include(near);
					box.include(far);
				} else {
					box.include(eye);
					box.include(pointOnRay(vectorAt(x, y, frame), getOriginY()));
				}
			}
		}
		if (min != null)
			min.set(box.getMin());
		if (size != null)
			size.set(box.getSizeX(), box.getSizeY(), box.getSizeZ());
		if (direction != null)
			direction.set(this.direction);
	}

	/** @return the view point (x, y) where a world point shows, or null when it lies behind the eye */
	public geom.Point2 project(Coordinate point) {
		DoubleVector3 d = new DoubleVector3(point.x() - eye.x, point.y() - eye.y, point.z() - eye.z);
		DoubleVector3 side = new DoubleVector3();
		side.cross(direction, up);
		side.normalize();
		DoubleVector3 trueUp = new DoubleVector3();
		trueUp.cross(side, direction);
		double depth = d.dot(direction);
		int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		double px, py;
		if (projection == ProjectionType.ORTHOGRAPHIC) {
			double scale = w / orthoWidth;
			px = w / 2.0 + d.dot(side) * scale;
			py = h / 2.0 - d.dot(trueUp) * scale;
		} else {
			// Points at or behind the eye's plane would divide by zero or mirror through the view,
			// so they return null.
			if (depth <= 0)
				return null;
			double half = Math.tan(fieldOfView / 2);
			px = (d.dot(side) / depth / half + 1) * w / 2.0;
			// Inverse of vectorAt's mapping: multiplying by w/h undoes vectorAt's h/w, so
			// project(pointAt(x, y)) gives back (x, y).
			py = (1 - d.dot(trueUp) / depth / half * w / h) * h / 2.0;
		}
		return new geom.Point2(px, py);
	}

	public geom.Point2 toScreenPoint(Coordinate point) { return project(point); }

	/**
	 * @return the transform that sizes a marker so that one of its units covers one pixel at the point the camera
	 *         looks at (the frame: as in {@link #getScale})
	 */
	public Transform3D getMarkerTransform(Object frame) {
		Transform3D transform = new Transform3D();
		transform.setScale(getScale(pivot, frame));
		return transform;
	}

	/** @return the world length one pixel covers at the point */
	public double getScale(DoublePoint3 at, Object frame) {
		int w = Math.max(1, getWidth());
		if (projection == ProjectionType.ORTHOGRAPHIC)
			return orthoWidth / w;
		double distance = at != null ? eye.distance(at) : eye.distance(pivot);
		// For example, at distance 10, a fov of 60° and a width of 800: 2 * 10 * 0.577 / 800 is
		// about 0.0144 per pixel.
		return 2 * distance * Math.tan(fieldOfView / 2) / w;
	}

	/** @return the zoom ratio of a pinch over the given number of pixels: the view's width grown by them, over its width */
	public double getScale(double pixels) {
		int w = Math.max(1, getWidth());
		// For example, a width of 800 grown by 200 pixels gives 1.25.
		return (w + pixels) / w;
	}

	// ---- view settings ---------------------------------------------------------------------------

	private double zoom = 1.0;
	private double defaultZoom = 1.0;
	private double pitch;
	private double defaultPitch;
	private boolean axesVisible = true, gridVisible, labelsVisible = true, infoVisible, interactive = true,
			navigationEnabled = true, navigationPanelVisible, selectionPanelVisible = true, forceCanvasSize = true, overlayEnabled, renderArrows, renderGrid, shadows,
			drawZoomAround = true, ignoreMouseButton3, aspectRatioAdjusting;
	private SelectionHandler selectionHandler;

	public double getZoom() { return zoom; }

	public void setZoom(double zoom) { this.zoom = zoom; repaint(); }

	public void setZoom(float zoom) { setZoom((double) zoom); }

	/** @return the distance from the eye to the pivot */
	public double getDistance() { return eye.distance(pivot); }

	/** @return the world point under the view point at the pivot's distance (the pivot itself for none) */
	public DoublePoint3 getFocusPoint(geom.Point2 at) {
		return at != null ? pointAt((int) Math.round(at.x), (int) Math.round(at.y)) : getPivot();
	}

	/**
	 * Sets the zoom and magnifies the picture by the zoom's change about the world point under the view point, which
	 * stays where it shows: the eye and the pivot move towards it when zooming in (the orthographic width shrinks), away
	 * when zooming out.
	 */
	public void zoomAround(geom.Point2 at, double newZoom, boolean repaintNow) {
		if (newZoom <= 0)
			return;
		DoublePoint3 focus = getFocusPoint(at);
		// Scaling about the focus keeps it fixed on screen. Going from zoom 1 to 2 gives keep =
		// 0.5, so the eye and pivot move halfway to the focus. A non-positive newZoom is ignored
		// above.
		double keep = zoom / newZoom;
		pivot.set(focus.x + (pivot.x - focus.x) * keep, focus.y + (pivot.y - focus.y) * keep,
				focus.z + (pivot.z - focus.z) * keep);
		eye.set(focus.x + (eye.x - focus.x) * keep, focus.y + (eye.y - focus.y) * keep, focus.z + (eye.z - focus.z) * keep);
		// The orthographic width shrinks by the same factor, so orthographic views magnify alike.
		orthoWidth *= keep;
		placeCamera(false);
		// Placed without repainting, since setZoom repaints once the zoom is stored.
		setZoom(newZoom);
	}

	public double getDefaultZoom() { return defaultZoom; }

	public void setDefaultZoom(double zoom) { this.defaultZoom = zoom; }

	public double getPitch() { return pitch; }

	/** Tilts the camera to the angle (radians, up from the horizontal) about the pivot. */
	public void setPitch(double pitch) {
		this.pitch = pitch;
		double distance = eye.distance(pivot);
		// The heading is kept from the present direction. A vertical direction has a heading of 0,
		// along +x.
		double heading = Math.atan2(direction.y, direction.x);
		// A positive pitch gives a negative z, so the view direction points down and the eye sits
		// above the pivot.
		direction.set(Math.cos(pitch) * Math.cos(heading), Math.cos(pitch) * Math.sin(heading), -Math.sin(pitch));
		direction.normalize();
		eye.set(pivot.x - direction.x * distance, pivot.y - direction.y * distance, pivot.z - direction.z * distance);
		placeCamera(true);
	}

	public void setDefaultPitch(double pitch) { this.defaultPitch = pitch; }

	public double getDefaultPitch() { return defaultPitch; }

	/** @return the world size of one pixel at the pivot */
	public double getPixelSize() { return getScale(pivot, null); }

	public void setAxesVisible(boolean b) { axesVisible = b; repaint(); }

	public boolean isAxesVisible() { return axesVisible; }

	public void setGridVisible(boolean b) { gridVisible = b; repaint(); }

	public boolean isGridVisible() { return gridVisible; }

	public void setLabelsVisible(boolean b) { labelsVisible = b; repaint(); }

	public void setInfoVisible(boolean b) { infoVisible = b; repaint(); }

	public void setInteractive(boolean b) { interactive = b; }

	public boolean isInteractive() { return interactive; }

	public void setNavigationEnabled(boolean b) { navigationEnabled = b; }

	public boolean isNavigationEnabled() { return navigationEnabled; }

	public void setNavigationPanelVisible(boolean b) { navigationPanelVisible = b; }

	/**
	 * The Java3D view the canvas belongs to; on first ask while no view holds it, the canvas gets a universe of its own
	 * whose view (with a view platform) takes the canvas.
	 */
	@Override
	public org.jogamp.java3d.View getView() {
		org.jogamp.java3d.View view = super.getView();
		if (view == null && !attaching) {
			attaching = true; // the view asks the canvas for its view while it takes it
			try {
				universe = new SimpleUniverse(this);
				// The new universe at once takes the camera's present transform, field of view and
				// projection.
				placeCamera(false);
				view = super.getView();
			} finally {
				attaching = false;
			}
		}
		return view;
	}

	/** set while the view made by getView takes the canvas */
	private boolean attaching;
	/** the universe getView made for the canvas, or null while it made none */
	private SimpleUniverse universe;

	/**
	 * The canvas's universe draws from the camera: its view platform takes the camera-to-world transform, its view the
	 * field of view and the projection.
	 */
	private void placeCamera(boolean repaintNow) {
		if (universe != null) {
			// Without a universe nothing is placed, but the repaint below still happens.
			universe.getViewingPlatform().getViewPlatformTransform().setTransform(getTransform());
			universe.getViewer().getView().setFieldOfView(fieldOfView);
			universe.getViewer().getView().setProjectionPolicy(projection == ProjectionType.ORTHOGRAPHIC
					? org.jogamp.java3d.View.PARALLEL_PROJECTION : org.jogamp.java3d.View.PERSPECTIVE_PROJECTION);
		}
		if (repaintNow)
			repaint();
	}

	/** Hides the panel of the selection's details over the view. */
	public void hideSelectionPanel() { selectionPanelVisible = false; repaint(); }

	public boolean isSelectionPanelVisible() { return selectionPanelVisible; }

	/** Whether the canvas keeps its own least size (false: the layout may shrink it to nothing, as the item view's). */
	public void setForceCanvasSize(boolean force) { this.forceCanvasSize = force; }

	@Override
	public java.awt.Dimension getMinimumSize() {
		// A zero minimum lets the layout shrink the canvas away when forceCanvasSize is off.
		return forceCanvasSize ? super.getMinimumSize() : new java.awt.Dimension(0, 0);
	}

	/** The scene's manager of the item views (one per campaign), or null before the scene is made. */
	public Scene3DView getNodeManager() { return getScene(); }

	/**
	 * The camera-to-world matrix (as getViewMatrix gives it) of a camera at the eye looking at the target, turned so
	 * that its up axis lies as near the up vector as the view direction allows; the points are in their frames (the
	 * world's when null). Null when the eye is at the target or looks along the up vector.
	 */
	public Matrix4 computeCameraTransform(DoublePoint3 eyePoint, Object eyeFrame, DoublePoint3 target, Object targetFrame,
			DoubleVector3 upVector, Campaign project) {
		DoublePoint3 from = Projector.toWorld(eyePoint, eyeFrame);
		DoublePoint3 to = Projector.toWorld(target, targetFrame);
		DoubleVector3 dir = new DoubleVector3();
		dir.sub(to, from);
		DoubleVector3 side = new DoubleVector3();
		side.cross(dir, upVector);
		// Tested before normalizing. A zero dir (eye at target) or a zero side (dir parallel to
		// upVector) would give NaN axes.
		if (dir.lengthSquared() == 0 || side.lengthSquared() == 0)
			return null;
		dir.normalize();
		Matrix4 m = rotationOf(dir, upVector);
		// The fourth column is the eye, as in getViewMatrix.
		m.m03 = from.x; m.m13 = from.y; m.m23 = from.z;
		if (project != null)
			campaign = project;
		return m;
	}

	public void setOverlayEnabled(boolean b) { overlayEnabled = b; repaint(); }

	public void setRenderArrows(boolean b) { renderArrows = b; repaint(); }

	public void setRenderGrid(boolean b) { renderGrid = b; repaint(); }

	public void setShadows(boolean b) { shadows = b; repaint(); }

	public void setDrawZoomAround(boolean b) { drawZoomAround = b; }

	public void setIgnoreMouseButton3(boolean b) { ignoreMouseButton3 = b; }

	public boolean isIgnoreMouseButton3() { return ignoreMouseButton3; }

	public void setAspectRatioAdjusting(boolean b) { aspectRatioAdjusting = b; }

	public void setSelectionHandler(SelectionHandler handler) { this.selectionHandler = handler; }

	public SelectionHandler getSelectionHandler() { return selectionHandler; }

	public void removeRenderListener(SelectionHandler handler) { renderListeners.remove(handler); }

	/** Takes the canvas into its view again: the view's renderers that follow the render phases hear them again. */
	public void attach() {
		if (owner == null)
			return;
		for (Renderer renderer : owner.getRenderers().getRenderers())
			if (renderer instanceof SelectionHandler handler)
				addRenderListener(handler);
		owner.setNeedsRefresh(true);
	}

	/** The camera's placement: its camera-to-world transform. */
	public Transform3D getTransform() {
		return new Transform3D(getViewMatrix());
	}

	/** Places the camera by a camera-to-world matrix (see {@link #applyViewMatrix}); the frame is not used. */
	public void setTransform(geometry.Ray matrix, Object frame, boolean repaintNow) {
		applyViewMatrix(new Matrix4(matrix), null, repaintNow);
	}

	/** The point the camera turns about, in the frame's coordinates (the world's for null). */
	public TreeLoader.Progress getState(Options2 frame) {
		return new TreeLoader.Progress(Options2.toLocal(pivot, frame));
	}

	/** Puts the point the camera turns about back (given in the frame's coordinates; the world's for null). */
	public void setState(TreeLoader.Progress state, Options2 frame) {
		if (state != null)
			pivot.set(Options2.toWorld(state, frame));
	}

	/** Takes the canvas out of the view's renderers and listeners. */
	public void detach() {
		renderListeners.clear();
		selectionHandler = null;
	}

	/** Runs the task now when the canvas shows, else when it is first painted. */
	public void runWhenReady(boolean now, Runnable task) {
		if (now && isShowing())
			task.run();
		else
			javax.swing.SwingUtilities.invokeLater(task);
	}

	public void refreshView() { repaint(); }

	/** Shows the nodes in the view of their campaign; with overwrite, the nodes it showed before are taken off first. */
	public void addNodes(java.util.Set<Node7> nodes, Campaign campaign, boolean overwrite) {
		NodeView view = scene != null && campaign != null ? scene.getView(campaign) : null;
		if (view == null)
			return;
		// Clears the previous nodes before the new ones are added. The view is committed once,
		// after all adds.
		if (overwrite)
			view.reset();
		for (Node7 node : nodes)
			view.add(node, false);
		view.commit();
	}

	/** Draws the scene again (see {@link #refreshView()}). */
	public void refresh() { refreshView(); }

	/** The look the canvas draws its scene with; none until set. */
	private Style2 style;

	public void setStyle(Style2 style) {
		this.style = style;
		repaint();
	}

	/** The scene of the canvas, which keeps a view of each campaign's nodes. */
	public Scene3DView getViewManager() { return getScene(); }

	// ---- camera placement ----------------------------------------------------------------------

	/** @return the point the camera turns about */
	public DoublePoint3 getCenter(Options2 frame) { return getPivot(); }

	public DoublePoint3 getTarget() { return getPivot(); }

	/** Moves the pivot to the point; the eye stays where it is (as {@link #setRotationCenter}), the view is redrawn. */
	public void setCenter(DoublePoint3 center, Campaign project) {
		setRotationCenter(center, project);
		placeCamera(true);
	}

	/**
	 * Turns the camera to the point (in the frame's coordinates; null: the world's) along its present view direction,
	 * at the distance from it; a distance that is not positive keeps the present one.
	 */
	public void centerOn(DoublePoint3 center, Options2 frame, double distance) {
		DoublePoint3 target = Projector.toWorld(center, frame);
		// A distance of zero or below keeps the present eye-to-pivot distance.
		double keep = distance > 0 ? distance : eye.distance(pivot);
		pivot.set(target);
		eye.set(target.x - direction.x * keep, target.y - direction.y * keep, target.z - direction.z * keep);
		placeCamera(true);
	}

	public void setCenter(double x, double y, double z, Campaign project) {
		setCenter(new DoublePoint3(x, y, z), project);
	}

	public void setRotationCenter(DoublePoint3 center, Campaign project) {
		pivot.set(center);
		if (project != null)
			campaign = project;
	}

	/** Puts the camera at the position looking at the target. */
	public void setCamera(DoublePoint3 position, Object positionFrame, DoublePoint3 target, Object targetFrame,
			boolean keepUp, boolean repaintNow) {
		// keepUp takes a copy of the present up vector; otherwise world +z is used.
		lookAt(position, target, keepUp ? new DoubleVector3(up) : new DoubleVector3(0, 0, 1));
	}

	/** @return the camera-to-world matrix: side, up and backward axes, and the eye */
	public Matrix4 getViewMatrix() {
		Matrix4 m = getRotation();
		m.m03 = eye.x;
		m.m13 = eye.y;
		m.m23 = eye.z;
		return m;
	}

	/** Places the camera by a camera-to-world matrix; the pivot follows when given. */
	public void applyViewMatrix(Matrix4 m, DoublePoint3 newPivot, boolean repaintNow) {
		// Reads the columns as getViewMatrix writes them: the second is up, the third the back
		// axis (so direction is its negation), and the fourth the eye. The vectors are taken as
		// given, not normalized.
		up.set(m.m01, m.m11, m.m21);
		direction.set(-m.m02, -m.m12, -m.m22);
		eye.set(m.m03, m.m13, m.m23);
		if (newPivot != null)
			pivot.set(newPivot);
		placeCamera(true);
	}

	public void setView(Matrix4 m, Campaign project, boolean repaintNow) {
		applyViewMatrix(m, null, repaintNow);
		if (project != null)
			campaign = project;
	}
}
