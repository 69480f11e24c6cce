package unnamed;

import app.resource.PointFormat;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.GraphicsEnvironment;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import java.awt.Component;
import java.awt.Window;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The application-wide context: the one the rest of the program treats as the main context.
 * The last context created is the current one; every context created stays known so that
 * the program can reach each of its windows. Windows, dialogs and listeners register with it
 * while they are shown.
 */
public class AppContext3 extends App2 implements AppSession {

    /** The current (main) context. */
    private static AppContext3 instance;

    /** The context of the window that has the focus, or null. */
    public static AppContext3 active;

    /** Every context created, in order of creation. */
    private static final List<AppContext3> instances = new CopyOnWriteArrayList<>();

    /** Settings that are applied to each context whenever its views are refreshed. */
    private static final List<Consumer<AppContext3>> settingAppliers = new CopyOnWriteArrayList<>();
    /**
     * Kept in step with settingAppliers: the name at an index belongs to the applier at the same
     * index.
     */
    private static final List<LiteralMessage> settingNames = new CopyOnWriteArrayList<>();

    private static int lastLayerId = 0;

    /**
     * An empty array, the same one for every caller of getFlags.
     */
    private static final Flags4[] FLAGS = new Flags4[0];

    /** The one key dispatcher of the program. */
    private static final KeyDispatcher keyDispatcher = new KeyDispatcher();

    // render options, read and written by RenderSettings
    public static boolean annotations;
    public static boolean ambientOcclusion;
    public static boolean reflections;
    public static boolean motionBlur;
    public static boolean bloom;
    public static boolean matConverter;
    public static boolean lightShafts;
    /**
     * Sharpening is the only render option on by default.
     */
    public static boolean sharpen = true;
    public static boolean shadowsEnabled;
    public static boolean shadowSoftness;
    public static boolean depthOfField;
    public static boolean chromaticAberration;
    public static boolean filmGrain;
    public static boolean cloudShadows;
    public static boolean particleEffects;
    public static boolean lensFlare;
    public static boolean volumetrics;
    public static boolean tiledRendering;
    public static boolean stereoscopic;
    public static boolean qualityScore;
    public static boolean softShadows;

    // features of the panorama and transform views
    public static boolean uhdEnabled;
    public static boolean scanEnabled;
    public static boolean developerMode;
    public static boolean overrideEnabled;
    public static boolean thirdOptionEnabled;
    public static boolean fourthOptionEnabled;

    /** Preference: the views show the camera of the hovered panorama view (isCameraDisplayed). */
    public static final String CAMERA_DISPLAYED_KEY = "camera.displayed";
    /** View variable: the camera of the hovered panorama view is shown whatever the preference (isCameraForced). */
    public static final String CAMERA_FORCED_KEY = "camera.forced";

    /** Types of scan entries that are loaded; null loads every type. */
    public static Set<Integer> enabledTypes = null;

    /** Windows, dialogs and listeners registered while they are shown. */
    private final List<Object> registered = new CopyOnWriteArrayList<>();
    /** Modal dialogs shown on top of each other. */
    private final Deque<Object> modalStack = new ArrayDeque<>();

    protected boolean running;
    protected boolean ready;
    protected boolean tagsMode;
    protected boolean pingEnabled = true;
    protected boolean logEnabled = true;
    protected float pointSize = 1.0F;
    /** The program's settings. */
    protected final Settings3 settings = new Settings3();
    /** The marker of a panorama view's camera that the other views show. */
    private final CameraPreview cameraPreview = new CameraPreview();
    /** The program's one builder of position markers (one appearance per colour, shared by the views). */
    private final MarkerBuilder markerBuilder = new MarkerBuilder();

    protected JFrame frame;

    // services of the context; a context with windows sets them
    protected ComponentFactory componentFactory;
    protected MenuProvider menuProvider;
    protected ChangeValidator changeValidator;
    protected Notifier notifier = new Notifier();
    protected HandleBase handleBase;
    protected SelectionHandler2 selectionHandler;
    protected ShareHandler shareHandler;
    protected ServiceBinding serviceBinding;
    protected ProgressPanel progressPanel = new ProgressPanel();
    protected FileListPanel fileListPanel;
    protected FileChangeValidator fileChangeValidator;
    protected CaptureSource captureSource;
    protected Archive selection;
    private CursorRegistry cursors;
    private Cursor3D measureTool;
    private int createMode;
    private String createValue;
    private PredicateOverlay overlay;
    private final List<Extension> extensions = new CopyOnWriteArrayList<>();
    private final List<Archive> archives = new CopyOnWriteArrayList<>();
    private final Map<ActionType, List<Function<Object, Object>>> actionHandlers = new EnumMap<>(ActionType.class);
    private double lowerBound;
    /**
     * Double.MAX_VALUE means no upper limit, here and in upperLimit.
     */
    private double upperBound = Double.MAX_VALUE;
    private double lowerLimit;
    private double upperLimit = Double.MAX_VALUE;
    /**
     * Counted in millions of points, so 1.0 is one million.
     */
    private double pointLimit = 1.0;
    private boolean wireframe;

    /**
     * App2's constructor has already run, so this context is also App2's instance. It then becomes
     * the current context and joins the list of all contexts. Both delete handlers answer null, so
     * they never change what perform answers. Their parameter must be a Settings3 or a Collection,
     * or the cast throws.
     */
    public AppContext3() {
        instance = this;
        instances.add(this);
        menuProvider = new MenuHandler(this);
        onAction(ActionType.DELETE_ITEM_GROUP, parameter -> {
            new DeleteItemGroupTask(this, (Settings3) parameter).execute();
            return null;
        });
        onAction(ActionType.DELETE_ITEMS, parameter -> {
            deleteItems((Collection<?>) parameter);
            return null;
        });
    }

    // ---- captures ----

    /** Whether the OpenCL device renders images of the largest panorama size (8K wide). */
    public boolean supportsUhd() {
        app.benchmark.BufferUtil cl = app.benchmark.BufferUtil.getInstance();
        // Needs a ready OpenCL device whose 2D images can be as wide as an 8K panorama.
        return cl.isReady() && cl.getDevice().getMaxImage2dWidth() >= resource.PanoramaSize._8K.getWidth();
    }

    /** Gives the POI the capture saved for it, replacing its image, and tells its views. */
    public void attachPoi(PoiSource poi) {
        poi.apply(true, true);
    }

    // ---- finding the context ----

    public static AppContext3 getInstance() {
        return instance;
    }

    public static AppContext3 current() {
        return instance;
    }

    public static AppContext3 getCurrent() {
        return instance;
    }

    public static AppContext3 instance() {
        return instance;
    }

    public static AppContext3 getContext() {
        return instance;
    }

    public static AppContext3 getApp() {
        return instance;
    }

    public static AppContext3 ba() {
        return instance;
    }

    /** The context whose window has the focus, else the current one. */
    public static AppContext3 getActive() {
        return active != null ? active : instance;
    }

    /** The action bus of the program: the current context (see dispatch, register). */
    public static AppContext3 getDispatcher() {
        return instance;
    }

    public static Optional<AppContext3> findCurrent() {
        return Optional.ofNullable(instance);
    }

    /** The context whose views show the overlay label (see addOverlay): the current one. */
    public static AppContext3 getViewer() {
        return instance;
    }

    /** The running program's options: the current context, asked for isDebugMode(). */
    public static AppContext3 getConfig() {
        return instance;
    }

    /** Whether the program runs in debug mode (the debug option was given, see App2.setDebugFlag). */
    public boolean isDebugMode() {
        return Feature2.DebugMode.isEnabled();
    }

    /** A context with no window, for work done outside the views. */
    public static AppContext3 createDefault() {
        // Answers the current context when there is one. A new one is made only when none exists,
        // and it then becomes current.
        return instance != null ? instance : new AppContext3();
    }

    public static void forEachInstance(Consumer<AppContext3> action) {
        // Copy-on-write iteration runs over a snapshot, so contexts made or shut down during the
        // loop don't change it.
        for (AppContext3 context : instances) {
            action.accept(context);
        }
    }

    public static void forEachWindow(Consumer<AppContext3> action) {
        for (AppContext3 context : instances) {
            if (context.getFrame() != null) {
                action.accept(context);
            }
        }
    }

    public static boolean anyMatch(Predicate<AppContext3> test) {
        for (AppContext3 context : instances) {
            if (test.test(context)) {
                return true;
            }
        }
        return false;
    }

    /** Asks the current context; the default when there is none. */
    public static <T> T query(Function<AppContext3, T> question, T defaultValue) {
        // Unlike safeGet, an exception thrown by the question reaches the caller.
        AppContext3 context = instance;
        if (context == null) {
            return defaultValue;
        }
        T answer = question.apply(context);
        return answer != null ? answer : defaultValue;
    }

    /** Like {@link #query}, also answering the default when the question fails. */
    public static <T> T safeGet(Function<AppContext3, T> question, T defaultValue) {
        try {
            return query(question, defaultValue);
        } catch (RuntimeException e) {
            // Only RuntimeExceptions are caught; they are logged at debug.
            Log.logger.debug(Log.stackTraceOf(e));
            return defaultValue;
        }
    }

    public static <T> T getSetting(Function<AppContext3, T> question, T defaultValue) {
        return safeGet(question, defaultValue);
    }

    /**
     * Registers a setting that is applied to each context now and whenever its views are refreshed.
     */
    public static void register(Consumer<AppContext3> applier, LiteralMessage name) {
        // The setting is applied at once to every existing context and again on each refreshViews.
        // A context made later gets it only at its first refresh. Registering the same applier
        // twice applies it twice.
        settingAppliers.add(applier);
        settingNames.add(name);
        forEachInstance(applier);
    }

    /** The run-state switches shared by the program. */
    public static Flags4[] getFlags() {
        return FLAGS;
    }

    /**
     * Synchronized so two callers never get the same id; the first id is 1.
     */
    public static synchronized int nextLayerId() {
        return ++lastLayerId;
    }

    // ---- windows, dialogs and listeners ----

    /** The program's key dispatcher, which hands key events to the registered key matchers. */
    public static KeyDispatcher getKeyDispatcher() {
        return keyDispatcher;
    }

    public static KeyDispatcher getKeyHandler() {
        return keyDispatcher;
    }

    public static KeyDispatcher getKeyManager() {
        return keyDispatcher;
    }

    public void register(KeyMatcher matcher) {
        // The cast picks register(Object); without it the call would resolve to this same method
        // and recurse. The matcher goes both to the context's list and to the shared key
        // dispatcher.
        register((Object) matcher);
        keyDispatcher.register(matcher);
    }

    public void unregister(KeyMatcher matcher) {
        unregister((Object) matcher);
        keyDispatcher.unregister(matcher);
    }

    public void register(Object client) {
        if (client != null && !registered.contains(client)) {
            registered.add(client);
        }
    }

    public void unregister(Object client) {
        registered.remove(client);
    }

    /** Registers a window shown over the main window. */
    public void a(Object window) {
        // A caller holding a KeyMatcher reaches App2's a(KeyMatcher) instead, since that overload
        // is more specific.
        register(window);
    }

    /** Unregisters a window that was hidden. */
    public void b(Object window) {
        unregister(window);
    }

    public void addWindow(Window window) {
        register(window);
    }

    public void removeWindow(Window window) {
        unregister(window);
    }

    public void addListener(Object listener) {
        register(listener);
    }

    /** Registers a listener to the events of the items (added, changed, deleted). */
    public void addItemListener(ItemEventListener listener) {
        register(listener);
    }

    public void addKeyMatcher(KeyMatcher matcher) {
        // The argument's static type is KeyMatcher, so this resolves to register(KeyMatcher) and
        // also reaches the key dispatcher. By contrast, addListener(Object) reaches only the
        // context's list, even when it is given a key matcher.
        register(matcher);
    }

    public void removeKeyMatcher(KeyMatcher matcher) {
        unregister(matcher);
    }

    public void removeListener(KeyMatcher matcher) {
        unregister(matcher);
    }

    /** Puts a modal dialog on top of the others. */
    public void push(Object dialog) {
        synchronized (modalStack) {
            modalStack.push(dialog);
        }
        register(dialog);
    }

    /** Takes a modal dialog off the stack, with those opened over it. */
    public void pop(Object dialog) {
        // Dialogs are compared by identity. When the dialog is on the stack, everything above it
        // is popped with it: with C over B over A, pop(B) leaves only A. Only the given dialog is
        // unregistered. A dialog not on the stack leaves the stack as it is.
        synchronized (modalStack) {
            if (modalStack.contains(dialog)) {
                while (!modalStack.isEmpty() && modalStack.pop() != dialog) {
                    // dialogs over it close with it
                }
            }
        }
        unregister(dialog);
    }

    /** The registered clients of a type, in order of registration. */
    public <T> List<T> getRegistered(Class<T> type) {
        // A new list on each call, in order of registration. Subtypes of the type match too.
        List<T> result = new ArrayList<>();
        for (Object o : registered) {
            if (type.isInstance(o)) {
                result.add(type.cast(o));
            }
        }
        return result;
    }

    // ---- state ----

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void shutdown() {
        stop();
        registered.clear();
        instances.remove(this);
        if (active == this) {
            active = null;
        }
        if (instance == this) {
            // The current context falls back to the most recently created one still in the list,
            // or to null when none is left. App2's instance is not changed here.
            instance = instances.isEmpty() ? null : instances.get(instances.size() - 1);
        }
    }

    public boolean prepare() {
        ready = true;
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isActive() {
        return active == this;
    }

    public boolean isInteractive() {
        return !java.awt.GraphicsEnvironment.isHeadless();
    }

    public boolean isReadOnly() {
        return false;
    }

    public boolean isEditable() {
        return !isReadOnly();
    }

    public boolean isRestricted() {
        return isReadOnly();
    }

    /**
     * True whenever there is no main window.
     */
    public boolean isLimitedMode() {
        return !has3DView();
    }

    public boolean isPrivileged() {
        return developerMode;
    }

    public boolean isAdvancedMode() {
        return developerMode;
    }

    public boolean isStandalone() {
        return true;
    }

    public boolean isFxInitialized() {
        return false;
    }

    public boolean isSceneEnabled() {
        return has3DView();
    }

    /** The program's icons (ControlPanel2's buttons). */
    public IconLoader getIcons() {
        return IconLoader.shared();
    }

    public boolean has3DView() {
        return getFrame() != null;
    }

    public boolean hasPovViews() {
        return uhdEnabled || scanEnabled;
    }

    public boolean isImageLayerEnabled() {
        return hasPovViews();
    }

    public boolean isExportEnabled() {
        return !isReadOnly();
    }

    public boolean isEnabled() {
        return running;
    }

    public boolean isSupported(Path path) {
        return path != null;
    }

    public boolean bl() {
        // Always false here, whatever the state of the work folder.
        return false;
    }

    public boolean isTagsMode() {
        return tagsMode;
    }

    public void setTagsMode(boolean tagsMode, boolean refresh) {
        this.tagsMode = tagsMode;
        if (refresh) {
            refreshViews();
        }
    }

    public void setPingEnabled(boolean pingEnabled) {
        this.pingEnabled = pingEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public Settings3 getSettings() {
        return settings;
    }

    // ------------------------------------------------------------------ the model browser

    private ContextObserver browserController;
    private final List<DetailView> detailViews = new CopyOnWriteArrayList<>();
    private Scene3DView viewManager;
    private SceneView detailPane;

    /** The presenter of the model browser ({@link MainWindow2}) that this context serves. */
    public void setController(ContextObserver controller) {
        this.browserController = controller;
    }

    /** The saved column widths of the model browser's table (by column), kept in the settings. */
    public Settings3 getTableState() {
        Object state = settings.get("browser.table.state");
        // A missing entry, or one of another type, is replaced by a new empty Settings3. It is
        // stored so that later calls share it.
        if (state instanceof Settings3 widths) {
            return widths;
        }
        Settings3 widths = new Settings3();
        settings.put("browser.table.state", widths);
        return widths;
    }

    /** The filter definitions of the model browser's filter panel: the setting's lines, none when unset. */
    public String[] getFilterColumns() {
        String columns = settings.getString("browser.filter.columns", "");
        // One definition per line. String.split drops trailing empty lines, and an unset setting
        // gives no definitions.
        return columns.isEmpty() ? new String[0] : columns.split("\\n");
    }

    /** Registers a detail view (a 3D pane that shows the selected nodes). */
    public void addView(DetailView view) {
        if (view != null && !detailViews.contains(view)) {
            detailViews.add(view);
        }
    }

    public void removeView(DetailView view) {
        detailViews.remove(view);
    }

    /** Keeps a view that is drawn again when the scene changes ({@link #refreshRenderables()}). */
    public void addRenderCapable(RenderCapable view) {
        if (view != null && !renderables.contains(view)) {
            renderables.add(view);
        }
    }

    public void removeRenderCapable(RenderCapable view) {
        renderables.remove(view);
    }

    /** Draws the renderable views again. */
    public void refreshRenderables() {
        renderables.forEach(RenderCapable::refreshView);
    }

    private final List<RenderCapable> renderables = new CopyOnWriteArrayList<>();

    /** Whether a campaign is open (the last campaign of the session). */
    public boolean isCampaignLoaded() {
        return Session.getLastCampaign() != null;
    }

    /** The primary action of a view's title bar: draws the renderable views again. */
    public void performPrimaryAction() {
        refreshRenderables();
    }

    /** The scene of the detail pane, which keeps a view of each campaign. */
    public void setViewManager(Scene3DView viewManager) {
        this.viewManager = viewManager;
    }

    public Scene3DView getViewManager() {
        return viewManager;
    }

    /** The 3D view's camera as it stands now (eye, view direction, up), or null without a 3D view. */
    public CameraView getCurrentView() {
        AppearanceFactory camera = viewManager != null ? viewManager.getCamera() : null;
        if (camera == null) {
            return null;
        }
        geom.DoubleVector3 direction = new geom.DoubleVector3();
        geom.DoublePoint3 eye = new geom.DoublePoint3();
        geom.DoubleVector3 up = new geom.DoubleVector3();
        // The camera fills the three vectors in place.
        camera.getCamera(direction, eye, up, null);
        return new CameraView(eye, direction, up);
    }

    /** Shows the element in the 3D view, seen from the saved camera (its eye given in the frame; the world's when null). */
    public void showView(Archive target, CameraView view, Options2 frame) {
        AppearanceFactory camera = viewManager != null ? viewManager.getCamera() : null;
        if (target == null || view == null || camera == null) {
            return;
        }
        // The element is made visible before the camera moves.
        target.set3DVisible(true, true);
        // The eye is moved into world coordinates. The look-at point is the eye plus the
        // direction, so only the direction's heading matters.
        geom.DoublePoint3 eye = Projector.toWorld(view.getPosition(), frame);
        geom.DoublePoint3 at = new geom.DoublePoint3(eye);
        at.add(view.getDirection());
        camera.lookAt(eye, at, view.getUp());
    }

    /** The icon names of the item types (a menu's entity icons), by type key. */
    private final MetadataStorage iconNames = new MetadataStorage();

    public MetadataStorage getIconNames() {
        return iconNames;
    }

    public void setDetailPane(SceneView pane) {
        this.detailPane = pane;
    }

    /** The 3D view of the model browser (its detail pane), or null while the browser has none. */
    public SceneView getSceneView() {
        return detailPane;
    }

    /** The variables of the context's views (view mode, field of view, ...): the program's settings. */
    public Settings3 getVariables() {
        return settings;
    }

    /** The user's preferences: the program's settings. */
    public Settings3 getPreferences() {
        return settings;
    }

    /** Keeps the mouse-wheel zoom speed of the panel views among the preferences (as the navigation saves it). */
    public void setZoomSpeed(int speed) {
        getPreferences().put(ControlId.MOUSE_ZOOM_SPEED.name(), speed);
    }

    public void setInvertZoom(boolean invert) {
        getPreferences().put(ControlId.MOUSE_ZOOM_CONTROL_INVERT.name(), invert);
    }

    /** Keeps the zoom speed of the 3D views among the preferences. */
    public void setZoomSpeedIn3d(int speed) {
        getPreferences().put(ControlId.MOUSE_ZOOM_SPEED_IN_3D.name(), speed);
    }

    public void setZoomControlInvertIn3d(boolean invert) {
        getPreferences().put(ControlId.MOUSE_ZOOM_CONTROL_INVERT_IN_3D.name(), invert);
    }

    public float getPointSize() {
        return pointSize;
    }

    public String getDisplayName() {
        return getClass().getSimpleName();
    }

    public String getIdentifier() {
        return getClass().getName();
    }

    public String getStatusText() {
        return "";
    }

    public String getInfoText() {
        return "";
    }

    public String getUserName() {
        return System.getProperty("user.name");
    }

    public String getComputerName() {
        try {
            // When the local host's name cannot be resolved, the HOSTNAME environment variable is
            // used, else "localhost".
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            String name = System.getenv("HOSTNAME");
            return name != null ? name : "localhost";
        }
    }

    // ---- windows ----

    public JFrame getFrame() {
        return frame;
    }

    /** The title of the main window, or the program's name without one. */
    public String getTitleText() {
        JFrame window = getFrame();
        // A window without a title also falls back to the program's name.
        return window != null && window.getTitle() != null ? window.getTitle() : getAppName();
    }

    public JFrame mainWindow() {
        return getFrame();
    }

    public JFrame getMainFrame() {
        return getFrame();
    }

    public JFrame getOwnerFrame() {
        return getFrame();
    }

    public JFrame getMainWindow() {
        return getFrame();
    }

    /** The context that has a main window. */
    public static Optional<AppContext3> findMainWindow() {
        // The focused context comes first, then the first created context that has a window. The
        // result is empty when no context has one.
        AppContext3 context = getActive();
        if (context != null && context.getFrame() != null) {
            return Optional.of(context);
        }
        return instances.stream().filter(c -> c.getFrame() != null).findFirst();
    }

    @Deprecated
    public JDialog getDialog() {
        for (Object o : registered) {
            // Answers the first visible dialog in order of registration.
            if (o instanceof JDialog dialog && dialog.isVisible()) {
                return dialog;
            }
        }
        return null;
    }

    public Component getRootComponent() {
        return getFrame() == null ? null : getFrame().getRootPane();
    }

    public Component getMainComponent() {
        return getFrame() == null ? null : getFrame().getContentPane();
    }

    /** The image of a named cursor (in the program's resources), or null when there is none. */
    public URL loadCursor(String name) {
        // Class.getResource answers null when there is no such image.
        return AppContext3.class.getResource("/cursors/" + name + ".png");
    }

    // ---- refreshing ----

    public void refresh() {
        Component root = getRootComponent();
        if (root != null) {
            SwingUtilities.invokeLater(root::repaint);
        }
    }

    public void refreshViews() {
        // The settings are applied in order of registration before the repaint is scheduled.
        for (Consumer<AppContext3> applier : settingAppliers) {
            applier.accept(this);
        }
        refresh();
    }

    public void update() {
        refresh();
    }

    public void update(Object source) {
        refreshViews();
    }

    public void flush() {
    }

    public void reset() {
        // Key matchers stay with the shared key dispatcher.
        registered.clear();
        synchronized (modalStack) {
            modalStack.clear();
        }
    }

    public void onFilterChanged() {
        refreshViews();
    }

    public void onFilterEscape() {
        Component root = getRootComponent();
        if (root != null) {
            root.requestFocusInWindow();
        }
    }

    public void select(Object section) {
        // The pattern variable has static type Archive, so this calls select(Archive). Other
        // objects are ignored.
        if (section instanceof Archive element) {
            select(element);
        }
    }

    /** A view handed over by its control panel's SCREENSHOT button: the screenshot editor on a capture of the view. */
    public void select(CaptureSource view) {
        try {
            // The editor is shown over the main window. When the capture cannot be made, the error
            // is only logged.
            new ScreenshotEditor(getFrame(), view, this).setVisible(true);
        } catch (java.awt.AWTException e) {
            Log.logger.error(e.toString());
        }
    }

    public void deselect(Object section) {
    }

    // ---- services ----

    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    /** The factory of the progress cards of batch tasks (the same as getComponentFactory). */
    public ComponentFactory getProgressHandler() {
        return getComponentFactory();
    }

    /** The factory of the notification cards (the same as getComponentFactory). */
    public ComponentFactory getNavigator() {
        return getComponentFactory();
    }

    /** Told by the connection manager that a campaign's database connection was closed: it is no longer registered. */
    public void onConnectionRelease(java.sql.Connection connection) {
        unregister(connection);
        Log.logger.debug("database connection released");
    }

    public MenuProvider getMenuProvider() {
        return menuProvider;
    }

    public ChangeValidator getChangeValidator() {
        return changeValidator;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public HandleBase getHandleBase() {
        return handleBase;
    }

    public SelectionHandler2 getSelectionHandler() {
        return selectionHandler;
    }

    public ShareHandler getShareHandler() {
        return shareHandler;
    }

    public ServiceBinding getServiceBinding() {
        return serviceBinding;
    }

    public ProgressPanel getProgressPanel() {
        return progressPanel;
    }

    /** The list of shared files of the program (set by a windowed context; none without a window). */
    /** The list of shared files, made on first use once the program's settings (SystemInfo) stand. */
    public FileListPanel getFileListPanel() {
        // Null until SystemInfo exists; once made, the list is kept.
        if (fileListPanel == null && SystemInfo.getInstance() != null) {
            fileListPanel = new FileListPanel(this, SystemInfo.getInstance());
        }
        return fileListPanel;
    }

    public FileListPanel getFileList() {
        return getFileListPanel();
    }

    /** Reads every shared file again (nothing without a shared-file list) and redraws the views. */
    public void reloadAll() {
        FileListPanel files = getFileListPanel();
        if (files != null) {
            files.reload(true);
        }
        refreshViews();
    }

    /** Shows the result of an export (the exported file's entry and its state): the shared files are read again. */
    public void showExportResult() {
        reloadAll();
    }

    /** The registry of the program's shared-file entries: the shared-file list. */
    public FileListPanel getEntryRegistry() {
        return getFileListPanel();
    }

    /** The watcher that tells the shared-file list of changed files, made on first use; none when it can't watch. */
    public FileChangeValidator getFileChangeValidator() {
        // A failed attempt leaves the field null, so the next call tries again.
        if (fileChangeValidator == null) {
            try {
                fileChangeValidator = new FileChangeValidator(this);
            } catch (java.io.IOException e) {
                Log.logger.error("Cannot watch the shared folders: " + e);
            }
        }
        return fileChangeValidator;
    }

    /** The scale of the interface: the screen's resolution against the usual 96 dots an inch (1 without a screen). */
    public float getScale() {
        // For example, 144 dpi gives 1.5 and 120 dpi gives 1.25.
        return GraphicsEnvironment.isHeadless() ? 1f : Toolkit.getDefaultToolkit().getScreenResolution() / 96f;
    }

    private boolean optionsShown;

    /** Whether the options panel of the main view is shown. */
    public boolean isOptionsShown() {
        return optionsShown;
    }

    /** Shows the options panel of the main view, or hides it when it is shown. */
    public void toggleOptions() {
        // Each call flips the panel's state and refreshes the views.
        optionsShown = !optionsShown;
        refreshViews();
    }

    /** Whether the program's licence is activated. */
    public boolean isActivated() {
        AppContext context = AppContext.current();
        return context != null && context.getProfile() != null && context.getProfile().isActivated();
    }

    /** The size class of the interface, from the screen's resolution (MEDIUM without a screen). */
    public ScaleLevel getScaleLevel() {
        if (GraphicsEnvironment.isHeadless()) {
            return ScaleLevel.MEDIUM;
        }
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        // For example, 60 dpi is VERY_LOW, 72 is LOW, 96 and 120 are MEDIUM, and 144 or more is
        // HIGH.
        return dpi < 72 ? ScaleLevel.VERY_LOW : dpi < 96 ? ScaleLevel.LOW : dpi < 144 ? ScaleLevel.MEDIUM : ScaleLevel.HIGH;
    }

    /** Whether a project document may be opened: not in a read-only program. */
    public boolean canOpen(ProjectDocument document) {
        return !isReadOnly();
    }

    /** Handles a choice made in a view of the given kind; the base context handles none (false). */
    public boolean handleChoice(int choice, Measure2 kind) {
        return false;
    }

    /** The buttons of a document's card; the base context shows no cards (a windowed context makes them). */
    public ButtonFactory createButtonFactory(Document3 document, ModelListener2 state) {
        return null;
    }

    /** Records the share state of a document (see Document3.register). */
    public void attach(Document3 document, ModelListener2 state) {
        document.register(state, true);
    }

    /** Sends a request of a campaign to the server; the base context has no server connection (FAILURE). */
    public RequestStatus submit(RequestContext context, Campaign campaign, Map<String, String> values) {
        return RequestStatus.FAILURE;
    }

    /** Loads the campaign a request names; the base context has no server connection (none). */
    public Campaign load(Map<String, String> values, RequestContext context, RequestOptions options) {
        return null;
    }

    /** Opens a shared item of a campaign in the views; the base context has no views (false). */
    public boolean open(Item4 item, Campaign campaign) {
        return false;
    }

    /** Shows a dialog of the program over the main window (nothing without a screen). */
    public void showDialog(ButtonDialog dialog) {
        if (isInteractive()) {
            // Shown only when there is a screen, owned by the main window, or by none when there
            // is no main window.
            dialog.show(getFrame());
        }
    }

    public CaptureSource getCaptureSource() {
        return captureSource;
    }

    public void setCaptureSource(CaptureSource captureSource) {
        this.captureSource = captureSource;
    }

    /** Runs the action on each view registered with the context; without all, only on the views on the screen. */
    public void forEachView(Consumer<CaptureSource> action, boolean all) {
        for (CaptureSource view : getRegistered(CaptureSource.class)) {
            if (all || view.isShowing()) {
                action.accept(view);
            }
        }
    }

    /** The controller of the running program (its settings in use and the import source picker). */
    public AppContext5 getAppContext() {
        return AppContext5.getInstance();
    }

    /** Tells the registered dialogs that list a model ({@link ItemListener2}) that it changed. */
    public void fireModelChanged(ModelEvent2 event) {
        for (ItemListener2 listener : getRegistered(ItemListener2.class)) {
            listener.onTableChanged(event);
        }
    }

    /** The workspace the context works in (its projects and their folders). */
    public AppContext4 getWorkspace() {
        return AppContext4.getWorkspace();
    }

    /** The list canvas of the context's list panel, made and registered on first use. */
    public synchronized Canvas2 getCanvas() {
        // Synchronized so two callers don't both make and register a canvas.
        List<Canvas2> canvases = getRegistered(Canvas2.class);
        if (!canvases.isEmpty()) {
            return canvases.get(0);
        }
        Canvas2 canvas = new Canvas2(this);
        register(canvas);
        return canvas;
    }

    /** The site view (the document view of the site level) registered with the context, or null. */
    public DocumentView getSiteView() {
        List<DocumentView> views = getRegistered(DocumentView.class);
        return views.isEmpty() ? null : views.get(0);
    }

    /**
     * Opens the page file at the path in the context's site view (a saved layout names the page its view showed);
     * the site view reads the page anew each time, so reload is always met. False when there is no site view, no
     * path, or the page could not be read.
     */
    public boolean openPath(String path, boolean reload) {
        DocumentView view = getSiteView();
        if (view == null || path == null || path.isEmpty()) {
            return false;
        }
        // The page is read anew each time, so reload needs no handling.
        return view.open(java.nio.file.Paths.get(path));
    }

    /** The top-view window registered with the context (the main map window), or null. */
    public WindowCaptureSource getWindow() {
        for (CaptureSource view : getCaptureSources(Measure2.TOP_VIEW)) {
            // Answers the first window among the top views, in order of registration.
            if (view instanceof WindowCaptureSource window) {
                return window;
            }
        }
        return null;
    }

    /**
     * Shows a locator in the context's views: with select the views that look through it are marked selected and
     * the others not, with center each view's camera is centred on the locator's position in its campaign.
     */
    public void show(Candidate locator, boolean select, boolean center) {
        if (locator == null) {
            return;
        }
        // all is true, so hidden views are handled too. The locator is compared by identity.
        forEachView(view -> {
            if (select) {
                view.setSelected(view.getLocator() == locator);
            }
            if (center && locator.getPosition() != null) {
                view.getCamera().centerOn(locator.getPosition(), null, 0);
            }
        }, true);
    }

    /** Opens a station row in the project trees; the open tables are told that their model changed. */
    public void expand(AppState row) {
        row.setExpanded(true);
        fireModelChanged(new ModelEvent2(row));
    }

    /** Closes a station row in the project trees (see {@link #expand}). */
    public void collapse(AppState row) {
        row.setExpanded(false);
        fireModelChanged(new ModelEvent2(row));
    }

    /** Shows a table row's candidate in the views, selected and centred; the views keep their render settings. */
    public void display(AppState row, Candidate candidate, RenderSettings settings) {
        show(candidate, true, true);
    }

    /**
     * Brings an element into the context's views: with select it becomes the selection; each view's camera is centred
     * on the given point, or, without one, fitted to the element's bounds (an item) or centred on its place. Every
     * caller hands {@link RenderSettings#DEFAULT}: the views keep the render settings they have. (The same job is
     * called openDiagram in ItemGroup2 and render in MenuActions; those calls point here.)
     */
    public void zoomTo(Archive target, geom.DoublePoint3 point, boolean select, RenderSettings settings) {
        if (target == null) {
            return;
        }
        if (select) {
            select(target);
        }
        // Bounds are used only when no point was given and the target is a Node7. Otherwise the
        // views centre on the point or on the target's origin, and do nothing when both are null.
        final BoundingBox2 bounds = point == null && target instanceof Node7 node ? node.getBounds() : null;
        final geom.DoublePoint3 center = point != null ? point : target.getOrigin();
        forEachView(view -> {
            if (bounds != null) {
                view.getCamera().fitView(bounds, null, true);
            } else if (center != null) {
                view.getCamera().centerOn(center, null, 0);
            }
        }, true);
    }

    /** Shows an element in one view (in each view when view is null): centred on the point, else fitted to it. */
    public void showInScene(Archive target, CaptureSource view, geom.DoublePoint3 point) {
        if (target != null) {
            fitViews(view, List.of(target), point, null);
        }
    }

    /** Shows the elements in one view (in each view when view is null): fitted to their combined bounds. */
    public void showAllInScene(CaptureSource view, List<? extends Archive> targets) {
        fitViews(view, targets, null, null);
    }

    /** Fits every view to the combined bounds of the elements, given in the frame (the world's when null). */
    public void zoomToAll(List<? extends Archive> targets, Options2 frame) {
        fitViews(null, targets, null, frame);
    }

    /**
     * Centres the view's camera (each view's when view is null) on the point; without one, fits it to the elements'
     * combined bounds (given in the frame; the world's when null), or centres it on the first element's place when
     * none of them has bounds.
     */
    private void fitViews(CaptureSource view, List<? extends Archive> targets, geom.DoublePoint3 point, Options2 frame) {
        if (targets == null || targets.isEmpty()) {
            return;
        }
        final BoundingBox2 bounds = new BoundingBox2();
        for (Archive target : targets) {
            // Only valid bounds are merged, and none are gathered when a point is given.
            if (point == null && target instanceof Node7 node && BoundingBox2.isValid(node.getBounds())) {
                bounds.include(node.getBounds());
            }
        }
        final Archive first = targets.get(0);
        final geom.DoublePoint3 center = point != null ? point : first.getOrigin();
        final Consumer<CaptureSource> fit = each -> {
            if (BoundingBox2.isValid(bounds)) {
                each.getCamera().fitView(bounds, frame, true);
            } else if (center != null) {
                each.getCamera().centerOn(center, null, 0);
            }
        };
        if (view != null) {
            fit.accept(view);
        } else {
            forEachView(fit, true);
        }
    }

    /**
     * Shows a target in the top-view window: its place on the window's overlay map; with select it also becomes the
     * session's target, with center the window is centred on the locator of the target's owner. False when there is
     * no open top-view window.
     */
    public boolean showTarget(LocalizableTarget target, boolean select, boolean center) {
        final WindowCaptureSource window = getWindow();
        if (target == null || window == null || !window.isOpen()) {
            return false;
        }
        final ControlPanel2 overlay = window.getControlPanel();
        if (overlay != null) {
            // The overlay map shows the target's place whether or not the target is selected.
            overlay.setPlace(target.getPlace());
            overlay.showPlace(target.getPlace());
        }
        if (select) {
            Session.getInstance().setProvider(target);
        }
        final LegacyOwner owner = target.getOwner();
        final Candidate locator = owner != null ? owner.getLocator() : null;
        // Centring needs the owner, its locator and a position; without any of them the camera
        // stays where it is.
        if (center && locator != null && locator.getPosition() != null) {
            window.getCamera().centerOn(locator.getPosition(), null, 0);
        }
        return true;
    }

    /**
     * Switches the views between the given kind and the others: with on the views of that kind are shown and the
     * others hidden, without it the reverse (the overlay's 3D/2D switch).
     */
    public void setViewMode(boolean on, Measure2 kind) {
        // A view is shown when "is of the kind" equals on. With on true, views of the kind show
        // and the rest hide; with on false it is the reverse.
        forEachView(view -> view.setShowing((view.getViewType() == kind) == on, true), true);
    }

    /** The views of the given kind that are registered with the context. */
    public List<CaptureSource> getCaptureSources(Measure2 kind) {
        List<CaptureSource> views = new ArrayList<>();
        for (CaptureSource view : getRegistered(CaptureSource.class)) {
            if (kind == null || view.getViewType() == kind) {
                views.add(view);
            }
        }
        return views;
    }

    /** The overlay shown over the views now, or null. */
    public PredicateOverlay getOverlay() {
        return overlay;
    }

    /** Shows the overlay over every view of the context, in place of the one shown before. */
    public void addOverlay(PredicateOverlay shown) {
        // The old overlay comes off every view first, so at most one overlay is shown. Passing
        // null just removes the current one.
        removeOverlay(overlay);
        overlay = shown;
        if (shown != null) {
            for (CaptureSource view : getCaptureSources(null)) {
                view.getRenderers().addRenderer(shown);
            }
        }
        refresh();
    }

    /** Takes the overlay off the views. */
    public void removeOverlay(PredicateOverlay shown) {
        if (shown == null) {
            return;
        }
        for (CaptureSource view : getCaptureSources(null)) {
            view.getRenderers().removeRenderer(shown);
        }
        // The field is cleared only when the overlay removed is the current one.
        if (overlay == shown) {
            overlay = null;
        }
        refresh();
    }

    /** The 3D cursor that marks the picked point in the views (made on first use). */
    public synchronized Cursor3D getMeasureTool() {
        if (measureTool == null) {
            measureTool = new Cursor3D(this);
        }
        return measureTool;
    }

    public synchronized CursorRegistry getCursors() {
        if (cursors == null) {
            cursors = new CursorRegistry(this);
        }
        return cursors;
    }

    public void addExtension(Extension extension) {
        if (extension != null) {
            extensions.add(extension);
        }
    }

    /** Whether the program finished starting (its main window is up). */
    public boolean isLoaded() {
        // Follows App2's lifecycle, which turns INITIALIZED once the main window is shown.
        return getLifecycle().hasReached(LifecycleState.INITIALIZED);
    }

    /** Whether some data (a document or an item) was added to the context. */
    public boolean hasDataset() {
        // True once any element is added; removeArchive takes elements away again.
        return !archives.isEmpty();
    }

    public void addArchive(Archive archive) {
        if (archive != null && !archives.contains(archive)) {
            archives.add(archive);
        }
    }

    /** Moves the label to the trash and tells the item listeners (the label pickers then drop it). */
    public void remove(TrashableLabel label) {
        label.setTrashed(true);
        // The listeners are told only after the label is marked trashed.
        ContextHolder event = new ContextHolder(ChangeKind.ITEM_MOVED_TO_OR_FROM_TRASH, label, null, null, false);
        for (ItemEventListener listener : getRegistered(ItemEventListener.class)) {
            listener.onEvent(event);
        }
    }

    /** Takes an element out of the context's elements (the inverse of {@link #addArchive}). */
    public void removeArchive(SequenceBase archive) {
        archives.remove(archive);
    }

    /** Puts an item into a document (EntryActions moves a node's item to the selected document so). */
    public void attachNode(Node7 node, Archive parent, Object options) {
        if (node != null && parent instanceof Document3 document) {
            // Only a Document3 parent takes the item; any other parent is ignored.
            document.attach(node, true);
        }
    }

    /** Puts a document under another one (EntryActions moves a node's document to the selected document so). */
    public void attachDocument(Document3 document, Archive parent, Object options) {
        // A document is never put under itself.
        if (document != null && parent instanceof Document3 target && target != document) {
            target.addDocument(document, true);
        }
    }

    /** The selected element, or null. */
    public Archive getSelection() {
        return selection;
    }

    public void select(Archive element) {
        selection = element;
    }

    public void removeSelection() {
        selection = null;
    }

    /** The selected node of the session, or null. */
    public Node7 getSelectedNode() {
        return Session.getInstance().getSelectedNode();
    }

    /**
     * Sets the kind of item the views create next (0: none) and its value; the handlers of
     * SET_ITEM_CREATE_MODE_CLASS get the kind (null for none) and may refuse it by answering false.
     *
     * @return whether the mode was taken
     */
    public boolean setCreateMode(int mode, String value) {
        // A mode of 0 or less is passed to the handlers as null and stored as 0, so mode -3 gives
        // 0. Only an explicit Boolean.FALSE refuses. With no handlers, perform answers true and
        // the mode is taken.
        if (Boolean.FALSE.equals(perform(ActionType.SET_ITEM_CREATE_MODE_CLASS, mode > 0 ? Integer.valueOf(mode) : null))) {
            return false;
        }
        createMode = Math.max(mode, 0);
        createValue = value;
        return true;
    }

    /** The kind of item the views create next, 0 when none. */
    public int getCurrentTool() {
        return createMode;
    }

    /** Creates items of the kind next, with the value in use. */
    public void selectTool(int mode) {
        // The value in use stays; only the kind changes, and the handlers may still refuse it as
        // in setCreateMode.
        setCreateMode(mode, createValue);
    }

    // ---- actions ----

    /** Makes the handler answer the actions of a type; the last answer that isn't null wins. */
    public void onAction(ActionType type, Function<Object, Object> handler) {
        synchronized (actionHandlers) {
            // An EnumMap is not thread-safe, so it is guarded. Each list is copy-on-write, so
            // perform can iterate it outside the lock while handlers are added.
            actionHandlers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(handler);
        }
    }

    /**
     * Runs the handlers of an action now.
     *
     * @return the last answer of a handler, or true when no handler answers
     */
    public Object perform(ActionType type, Object parameter) {
        List<Function<Object, Object>> handlers;
        synchronized (actionHandlers) {
            handlers = actionHandlers.getOrDefault(type, List.of());
        }
        // With no handlers the answer is true. Every handler runs in the order added, even after
        // one has answered. A handler that throws stops the rest, and the exception reaches the
        // caller.
        Object answer = Boolean.TRUE;
        for (Function<Object, Object> handler : handlers) {
            Object a = handler.apply(parameter);
            if (a != null) {
                answer = a;
            }
        }
        return answer;
    }

    public Object execute(ActionType type, Settings3 variables) {
        return perform(type, variables);
    }

    public void dispatch(ActionType type, Object parameter) {
        perform(type, parameter);
    }

    public void fire(ActionType type, Object parameter) {
        perform(type, parameter);
    }

    public void fireAction(ActionType type, Object parameter) {
        perform(type, parameter);
    }

    /**
     * Deletes the item groups the settings name: a builder among their values is taken out of its tree and its
     * document out of the document that holds it; a text value is the key of a group of the library, deleted the same
     * way. The reporter (may be null) shows the share deleted.
     *
     * @return the settings given, with the number of groups deleted under "deleted"
     */
    public Settings3 deleteGroup(Settings3 params, ProgressPanel reporter) {
        List<ElementBuilder> groups = new ArrayList<>();
        for (Map.Entry<Object, Object> entry : params.entries()) {
            if (entry.getValue() instanceof ElementBuilder builder) {
                groups.add(builder);
            } else if (entry.getValue() instanceof String key) {
                // Text values are searched depth first from the library root, and the first
                // document with that key is used. An unknown key is skipped.
                Document3 document = findByKey(Library.getInstance().getRoot(), key);
                if (document != null && document.getElementBuilder() != null) {
                    groups.add(document.getElementBuilder());
                }
            }
        }
        int deleted = 0;
        for (ElementBuilder group : groups) {
            Document3 document = group.getDocument();
            if (document != null && document.getParent() != null) {
                document.getParent().canAttachChild(document);
            }
            group.remove();
            deleted++;
            // Progress is the share done so far: with 4 groups it reaches 25, 50, 75 and 100.
            // Inside the loop groups is never empty, so the division is never by zero.
            ProgressPanel.setProgressTo(reporter, 100.0 * deleted / groups.size());
        }
        // The caller's settings are copied, not changed. A "deleted" key among them is overwritten
        // by the count.
        Settings3 result = new Settings3();
        for (Map.Entry<Object, Object> entry : params.entries()) {
            result.put(entry.getKey(), entry.getValue());
        }
        result.put("deleted", Integer.valueOf(deleted));
        return result;
    }

    /**
     * Takes each item listed out of the document that holds it and records its removal through its campaign's
     * recorder, so the views drop it too; an item in no document is left as it is.
     */
    public void deleteItems(Collection<?> items) {
        for (Object entry : items) {
            if (entry instanceof Node7 item && item.getDocument() != null) {
                // The document is kept before setDocument(null) clears it, because the change
                // record needs the document's builder. Entries that are not a Node7, or that
                // belong to no document, are skipped.
                Document3 document = item.getDocument();
                document.remove(item);
                item.setDocument(null);
                new ChangeRecorder(item.getCampaign()).record(ChangeKind.ITEM_REMOVED, document.getBuilder(), false, item);
            }
        }
    }

    private static Document3 findByKey(Document3 document, String key) {
        // Pre-order search; the key must not be null. A null document ends that branch.
        if (document == null || key.equals(document.getKey())) {
            return document;
        }
        for (int i = 0; i < document.getChildCount(); i++) {
            Document3 found = findByKey(document.getChild(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the handlers of an action later, on the event thread. */
    public void post(ActionType type, Object parameter) {
        // Returns at once, and the handlers' answer is discarded.
        SwingUtilities.invokeLater(() -> perform(type, parameter));
    }

    /** Applies changed settings to the context and its views, and tells each view the changed values. */
    public void dispatch(Settings3 changed) {
        if (changed != null) {
            // Changed values are merged into the settings before the views hear of them. A null
            // map still refreshes the views.
            settings.putAll(changed);
            final PanelEvent event = new PanelEvent(this, changed);
            forEachView(view -> view.onPanelEvent(event), true);
        }
        refreshViews();
    }

    /**
     * The points the user can pick in the context's views: measured and foreign ones while the point-quality filter is
     * on (ConstraintHandles), else interpolated (pseudo) ones too.
     */
    public Filter getPointFilter() {
        return ConstraintHandles.getInstance().isPointQualityFiltered() ? PointFormat.octreeFilterPointQuality
                : PointFormat.pickableFilterPointQuality;
    }

    /** The program's builder of position markers (SceneView.buildGeometry). */
    public MarkerBuilder getMarkerBuilder() {
        return markerBuilder;
    }

    /** The marker of a panorama view's camera that the other views show (PovPanel.buildCameraGroup). */
    public CameraPreview getCameraPreview() {
        return cameraPreview;
    }

    /** Whether the views show the camera of the hovered panorama view: the user's preference. */
    public boolean isCameraDisplayed() {
        // Only a stored Boolean.TRUE counts; a missing key or any other value is false.
        return Boolean.TRUE.equals(getPreferences().get(CAMERA_DISPLAYED_KEY));
    }

    /** Whether the camera of the hovered panorama view is shown whatever the preference says. */
    public boolean isCameraForced() {
        return Boolean.TRUE.equals(getVariables().get(CAMERA_FORCED_KEY));
    }

    /** Tells the views that a panel moved from one station to another. */
    public void locatorChanged(CaptureSource view, Candidate from, Candidate to) {
        // The handlers receive only the view; the two stations are not passed on.
        perform(ActionType.AFTER_CHANGE_LOCATOR_IN_CURRENT_WINDOW, view);
    }

    // ---- messages ----

    public void showMessage(Message2 title, Message2 message, LogLevel level, Icon icon) {
        // Unlike App2.showMessage, this logs only without a screen, and then at info whatever the
        // level. On a screen only ERROR gets the error icon.
        if (!isInteractive()) {
            Log.logger.info(title + ": " + message);
            return;
        }
        JOptionPane.showMessageDialog(getFrame(), String.valueOf(message), String.valueOf(title),
                level == LogLevel.ERROR ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE, icon);
    }

    public void showMessage(Message2 title, Message2 message, String details) {
        // Details, when given, go on a new line below the message.
        showMessage(title, details == null || details.isEmpty() ? message : new LiteralMessage(message + "\n" + details),
                LogLevel.INFO, null);
    }

    /** Shows a message under its title with the details below it (see showMessage). */
    public void showDetails(Message2 message, Message2 title, String details) {
        showMessage(title, message, details);
    }

    /** Shows the outcome of a task (its message and, below it, the details) over the window that ran it. */
    public void showReport(java.awt.Component owner, Message2 title, Message2 message, String details) {
        Message2 text = details == null || details.isEmpty() ? message : new LiteralMessage(message + "\n" + details);
        if (!isInteractive()) {
            Log.logger.info(title + ": " + text);
            return;
        }
        JOptionPane.showMessageDialog(owner != null ? owner : getFrame(), String.valueOf(text), String.valueOf(title),
                JOptionPane.INFORMATION_MESSAGE);
    }

    public void showError(Window owner, Message2 title, Message2 message, String infoUrl) {
        Log.logger.error(title + ": " + message + (infoUrl == null ? "" : " (" + infoUrl + ")"));
        if (isInteractive()) {
            JOptionPane.showMessageDialog(owner != null ? owner : getFrame(), String.valueOf(message),
                    String.valueOf(title), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Asks the user to confirm; without a screen the answer is yes. */
    public boolean confirm(Message2 title, Message2 message, LogLevel level) {
        if (!isInteractive()) {
            // Without a screen this answers yes and logs nothing, unlike App2.confirm, which
            // answers no. The level is not used.
            return true;
        }
        return JOptionPane.showConfirmDialog(getFrame(), String.valueOf(message), String.valueOf(title),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /** The status message shown beside the main window's notification button; null while none is. */
    private Reporter3 statusCard;

    /**
     * Shows a message in the status line of the main window (logged where there is none): a card beside its
     * notification button, in the colours given, that takes the previous status's place and goes after the seconds
     * (stays while 0); an empty message clears the status.
     */
    public void showStatus(Message2 message, int seconds, Message2 footer, Color foreground, Color background) {
        String text = String.valueOf(message) + (footer == null ? "" : "\n" + footer);
        ComponentFactory cards = getComponentFactory();
        if (getMainWindow() == null || cards == null) {
            Log.logger.info(text);
            return;
        }
        if (statusCard != null) {
            // The previous card is closed first, so at most one status card is shown.
            cards.createListener(statusCard).actionPerformed(null);
        }
        // A blank message with no footer leaves the status cleared. A null message reads "null"
        // and is shown.
        statusCard = text.isBlank() ? null : cards.make(text);
        if (statusCard == null) {
            return;
        }
        paint(statusCard.getPanelForMode(ViewMode.HOVER), foreground, background);
        if (seconds > 0) {
            // The timer takes milliseconds, so 5 seconds is 5000. It fires once, on the event
            // thread, with the same listener that closes the card. With 0 or fewer seconds the
            // card stays until it is replaced.
            javax.swing.Timer timer = new javax.swing.Timer(seconds * 1000, cards.createListener(statusCard));
            timer.setRepeats(false);
            timer.start();
        }
    }

    private static void paint(Component view, Color foreground, Color background) {
        if (view == null) {
            return;
        }
        if (foreground != null) {
            view.setForeground(foreground);
        }
        if (background != null) {
            view.setBackground(background);
        }
        // The colours reach every component inside the card, at any depth.
        if (view instanceof java.awt.Container box) {
            for (Component part : box.getComponents()) {
                paint(part, foreground, background);
            }
        }
    }

    // ---- limits of the views ----

    public void setLowerBound(double value, boolean refresh) {
        lowerBound = value;
        if (refresh) {
            refreshViews();
        }
    }

    public void setUpperBound(double value, boolean refresh) {
        upperBound = value;
        if (refresh) {
            refreshViews();
        }
    }

    public void setLowerLimit(double value, boolean refresh) {
        lowerLimit = value;
        if (refresh) {
            refreshViews();
        }
    }

    public void setUpperLimit(double value, boolean refresh) {
        upperLimit = value;
        if (refresh) {
            refreshViews();
        }
    }

    /** Sets how many points (in millions) the views load at most. */
    public void setPointLimit(double millions, boolean refresh) {
        pointLimit = millions;
        if (refresh) {
            refreshViews();
        }
    }

    /** The farthest distance at which points are shown. */
    public double getMaxDistance() {
        return upperLimit;
    }

    public boolean isWireframe() {
        return wireframe;
    }

    public void setActive(boolean on, boolean refresh) {
        // Turning off clears the active context only when it is this one.
        active = on ? this : (active == this ? null : active);
        if (refresh) {
            refreshViews();
        }
    }

    // ---- documents ----

    public void applyDocument(Document3 document) {
        if (document != null) {
            document.refresh();
        }
    }

    public void applyNode(Node7 node) {
        if (node != null) {
            node.refresh();
        }
    }

    public void refresh(Document3 document, boolean bounds, boolean views) {
        if (document != null) {
            document.refresh();
        }
        if (views) {
            refreshViews();
        }
    }

    /**
     * Commits the edited nodes and documents.
     *
     * @return the number committed
     */
    public int commit(List<Node7> nodes, List<Document3> documents) {
        // Both kinds are counted, so 3 nodes and 2 documents give 5. Documents are refreshed, not
        // committed.
        int count = 0;
        for (Node7 node : nodes) {
            node.commit();
            count++;
        }
        for (Document3 document : documents) {
            document.refresh();
            count++;
        }
        return count;
    }

    /** The program's name (a hidden string of its build information: unset here). */
    public String getAppName() {
        return BuildInfo.getAppName();
    }

    public String getVersion() {
        Package p = AppContext3.class.getPackage();
        // The version comes from the jar manifest. It is empty when the class is not loaded from a
        // jar that names one.
        String version = p == null ? null : p.getImplementationVersion();
        return version == null ? "" : version;
    }

    public String getUser() {
        return getUserName();
    }
}
