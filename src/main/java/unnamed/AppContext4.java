package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

/**
 * The context of the open data: the services and objects the project registers (campaigns, items, entries,
 * viewpoints), the frame (Options2) coordinates are shown in, and the listeners told of changes. Its static
 * helpers move points, vectors and matrices between frames; a null frame is the world itself.
 */
public class AppContext4 {

    /**
     * The constructor also writes this field, so the context made last is the one getInstance
     * returns.
     */
    private static AppContext4 instance;

    private static boolean debugMode;
    private static boolean readOnly;
    private static boolean flagsEnabled;
    private static Object defaults;

    /**
     * Keyed by the class a service was put under; getService also finds a value whose type merely
     * matches.
     */
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists, so add, remove and fireChanged can run while another thread iterates
     * without a ConcurrentModificationException.
     */
    private final List<Object> objects = new CopyOnWriteArrayList<>();
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final List<ContextObserver> observers = new CopyOnWriteArrayList<>();
    private final List<Object> entries = new CopyOnWriteArrayList<>();
    private final List<Object> viewpoints = new CopyOnWriteArrayList<>();
    private final List<Item> items = new CopyOnWriteArrayList<>();
    private Options2 options;
    private Options2 activeOptions;
    /**
     * Starts at the user's home folder; getDirectory needs it non-null, because Paths.get rejects
     * null.
     */
    private String defaultDirectory = System.getProperty("user.home");
    private boolean fourthOptionVisible;
    private boolean active;

    public AppContext4() {
        instance = this;
    }

    // ---- finding the context ----

    /** Stores which node a view shows (its name and content file) in the element of a saved layout (DocumentView). */
    public void writeNode(org.w3c.dom.Element element, ItemList2 node) {
        // A null node writes no "node" attribute, so findNode later gives null for this element.
        if (node == null)
            return;
        element.setAttribute("node", node.getName());
        // A node without a path writes no "file" attribute, and findNode then searches with a null
        // file.
        if (node.getPath() != null)
            element.setAttribute("file", node.getPath());
    }

    /** The node {@link #writeNode} stored in the element, among the open node lists; null when it is gone. */
    public ItemList2 findNode(org.w3c.dom.Element element) {
        if (!element.hasAttribute("node"))
            return null;
        return ItemList2.find(element.getAttribute("node"), element.hasAttribute("file") ? element.getAttribute("file") : null);
    }

    /**
     * Makes a new item list in the campaign, named as the user answers under the title; nothing is made without a
     * screen or an answer. The list is registered with the context.
     *
     * @return the list made, or null
     */
    public ItemList2 open(Campaign campaign, Message2 title) {
        // Null when headless, cancelled or blank, and then no list is made or registered.
        String name = askName(title.toString(), "");
        if (name == null) {
            return null;
        }
        ItemList2 list = new ItemList2(Context3.find(campaign, true), name, null);
        // Registers the list and fires a change, unless an equal object is already registered.
        add(list);
        return list;
    }

    /** Renames the campaign's item list as the user answers; nothing changes without a screen, a list or an answer. */
    public void edit(Campaign campaign) {
        ItemList2 list = ItemList2.of(campaign);
        // With no list, no dialog is shown.
        String name = list == null ? null : askName(list.getLabel(), list.getName());
        if (name != null) {
            list.setName(name, false);
        }
    }

    private static String askName(String question, String current) {
        // JOptionPane throws HeadlessException without a screen, so a headless run counts as no
        // answer.
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            return null;
        }
        String name = javax.swing.JOptionPane.showInputDialog(null, question, current);
        // Blank answers count as none, and answers are trimmed: "  North " becomes "North".
        return name == null || name.isBlank() ? null : name.trim();
    }

    /**
     * Creates a context only when none was constructed; otherwise returns the last constructed
     * one.
     */
    public static synchronized AppContext4 getInstance() {
        if (instance == null) {
            instance = new AppContext4();
        }
        return instance;
    }

    /** The active handler: the layer (clip subject) switched on last, or null. */
    public static ClipSubject x() {
        return activeHandler;
    }

    /** A layer was switched on or off: the one switched on becomes the active handler, until it is switched off. */
    public static void setHandlerActive(ClipSubject handler, boolean active) {
        if (active) {
            activeHandler = handler;
        } else if (activeHandler == handler) {
            activeHandler = null;
        }
    }

    /**
     * Volatile so that x() on any thread sees the latest switch without locking.
     */
    private static volatile ClipSubject activeHandler;

    /** The folders of the workspace: where each project keeps its files. */
    public Folders getPaths() {
        // Folders holds no state, so a new one per call is enough.
        return new Folders();
    }

    /** Where the workspace's projects keep their files. */
    public static final class Folders {
        /** The work folder of the project. */
        public java.nio.file.Path directoryFor(Campaign project) {
            return project.getWorkDirectory();
        }
    }

    /** The settings a mesh export reads its shape entries' options from: the program's main settings. */
    public static java.util.List<Settings3> getSettingsList() {
        // Always one element, because getSettings never returns null; the list is immutable.
        return java.util.List.of(getInstance().getSettings());
    }

    /** The point-cloud layers the tools fit to: those the background jobs run on. */
    public static java.util.List<SettingsBase> getCloudLayers() {
        return AppContext5.defaults();
    }

    public static AppContext4 current() {
        return getInstance();
    }

    /** The display mode a controller starts in (AppContext.setProfile(int) records the mode in use). */
    public int defaultProfile() {
        return AppContext5.MODE_STANDARD;
    }

    /** The program's context (its folders) that the data opened here belongs to. */
    public AppContext get() {
        return AppContext.getInstance();
    }

    public static AppContext4 instance() {
        return getInstance();
    }

    public static AppContext4 getContext() {
        return getInstance();
    }

    // ---- modes ----

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    public static boolean isReadOnly() {
        return readOnly;
    }

    public static void setReadOnly(boolean on) {
        readOnly = on;
    }

    public static boolean isFlagsEnabled() {
        return flagsEnabled;
    }

    public static Object getDefaults() {
        return defaults;
    }

    public static void setDefaults(Object value) {
        defaults = value;
    }

    public boolean isActive(boolean orAnyOptions) {
        // With orAnyOptions, an active frame alone also counts as active.
        return active || (orAnyOptions && activeOptions != null);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFourthOptionVisible() {
        return fourthOptionVisible;
    }

    public void setFourthOptionVisible(boolean visible) {
        this.fourthOptionVisible = visible;
    }

    /**
     * The workspace: the program's context itself, which holds the open campaigns, the options frame and the
     * folder the user works in.
     */
    public static AppContext4 getWorkspace() {
        return getInstance();
    }

    /** The program's settings (those the program read at its start), empty until it has read them. */
    public Settings3 getSettings() {
        // Before the program reads its settings, each call gives a new empty Settings3, and
        // changes made to it are not kept.
        return AppSettings.mainConfig != null ? AppSettings.mainConfig : new Settings3();
    }

    /** The folder the user works in (the default directory), whose settings files override the program's own. */
    public java.nio.file.Path getDirectory() {
        return java.nio.file.Paths.get(defaultDirectory);
    }

    /** The documents of the registered campaigns that have loaded; with onlyEnabled those of enabled frames only. */
    public List<ProjectDocument> listOpen(boolean onlyEnabled) {
        List<ProjectDocument> open = new ArrayList<>();
        for (ProjectDocument document : listAll(onlyEnabled)) {
            if (document.isLoaded()) {
                open.add(document);
            }
        }
        return open;
    }

    /** The documents of the registered campaigns (those whose folder holds one); with onlyEnabled of enabled frames. */
    public List<ProjectDocument> listAll(boolean onlyEnabled) {
        List<ProjectDocument> all = new ArrayList<>();
        // Campaigns without a document are skipped, and disabled ones too when onlyEnabled is set.
        for (Campaign campaign : getAll(Campaign.class)) {
            if (onlyEnabled && !campaign.isEnabled()) {
                continue;
            }
            ProjectDocument document = campaign.getTarget();
            if (document != null) {
                all.add(document);
            }
        }
        return all;
    }

    public String getDefaultDirectory() {
        return defaultDirectory;
    }

    public void setDefaultDirectory(String directory) {
        this.defaultDirectory = directory;
    }

    // ---- services and objects ----

    /** The object of the given type that source is, or that the current context holds for it. */
    public static <T> T lookup(Object source, Class<T> type) {
        if (type.isInstance(source)) {
            return type.cast(source);
        }
        // Otherwise the service is looked up in the current context, and null is returned if none
        // matches.
        return getInstance().getService(type);
    }

    /** The project the context works on (registered with it, as BrowserReporter reads it), or null. */
    public Project getProject() {
        return getService(Project.class);
    }

    public <T> T getService(Class<T> type) {
        // The lookup order is an exact key, then any service of the type, then registered objects
        // in the order they were added.
        Object service = services.get(type);
        if (service != null) {
            return type.cast(service);
        }
        // Which match wins among several services of the type is unspecified, because a
        // ConcurrentHashMap has no iteration order.
        for (Object value : services.values()) {
            if (type.isInstance(value)) {
                return type.cast(value);
            }
        }
        for (Object value : objects) {
            if (type.isInstance(value)) {
                return type.cast(value);
            }
        }
        return null;
    }

    public <T> void putService(Class<T> type, T service) {
        // ConcurrentHashMap does not accept null values, so a null service removes the entry
        // instead.
        if (service == null) {
            services.remove(type);
        } else {
            services.put(type, service);
        }
    }

    public void add(Object object) {
        // Uses equals, so an equal object already registered is neither added again nor announced.
        if (object != null && !objects.contains(object)) {
            objects.add(object);
            fireChanged();
        }
    }

    public void remove(Object object) {
        // A change fires only when something was actually removed.
        if (objects.remove(object)) {
            fireChanged();
        }
    }

    /** The profiles (option frames) registered with the context. */
    public List<Options2> getProfiles() {
        return getAll(Options2.class);
    }

    /** The projectors (the opened campaigns) registered with the context, one node view each in the 3D view. */
    public List<Projector> getProjectors() {
        return getAll(Projector.class);
    }

    public <T> List<T> getAll(Class<T> type) {
        List<T> all = new ArrayList<>();
        for (Object value : objects) {
            if (type.isInstance(value)) {
                all.add(type.cast(value));
            }
        }
        return all;
    }

    /** The entries; with onlyEnabled those of frames that are enabled (entries that are no frame always count). */
    public List<Object> getEntries(boolean onlyEnabled) {
        return filter(entries, onlyEnabled);
    }

    public void addEntry(Object entry) {
        // Unlike add, this neither checks for duplicates nor fires a change.
        entries.add(entry);
    }

    public List<Object> getViewpoints(boolean onlyEnabled) {
        return filter(viewpoints, onlyEnabled);
    }

    public void addViewpoint(Object viewpoint) {
        viewpoints.add(viewpoint);
    }

    private static List<Object> filter(List<Object> list, boolean onlyEnabled) {
        List<Object> result = new ArrayList<>();
        for (Object value : list) {
            // Objects that are not frames always pass; frames pass only when enabled if
            // onlyEnabled is set.
            if (!onlyEnabled || !(value instanceof Options2 frame) || frame.isEnabled()) {
                result.add(value);
            }
        }
        return result;
    }

    public List<Item> getItemList() {
        // This is the live list, so changes made through it change the context; getItems returns a
        // copy.
        return items;
    }

    public List<Item> getItems() {
        return new ArrayList<>(items);
    }

    // ---- listeners ----

    public void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public void addObserver(ContextObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
            // The observer is also added as a listener, so fireChanged runs it when it is a
            // Runnable.
            addListener(observer);
        }
    }

    public void removeObserver(ContextObserver observer) {
        observers.remove(observer);
        // This removes it from the listeners as well, even if it was added there separately
        // through addListener.
        listeners.remove(observer);
    }

    public <T> List<T> getListeners(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object listener : listeners) {
            if (type.isInstance(listener)) {
                result.add(type.cast(listener));
            }
        }
        return result;
    }

    /** Tells the listeners that are Runnable that the context changed. */
    protected void fireChanged() {
        // getListeners returns a copy, so listeners added or removed while they are running take
        // effect from the next change.
        for (Runnable r : getListeners(Runnable.class)) {
            r.run();
        }
    }

    // ---- frames ----

    /** The frame coordinates are shown in. */
    public Options2 getOptions() {
        return options;
    }

    public void setOptions(Options2 options) {
        // Fires even when the frame did not change.
        this.options = options;
        fireChanged();
    }

    /** The frame in use: the active one, else the shown one. */
    public Options2 getActiveOptions() {
        // The active frame overrides the shown one; both can be null, which means the world.
        return activeOptions != null ? activeOptions : options;
    }

    public void setActiveOptions(Options2 activeOptions) {
        this.activeOptions = activeOptions;
        fireChanged();
    }

    public Options2 getCoordinateSystem() {
        return getActiveOptions();
    }

    /** The frame of an object: the object itself when it is a frame, else the context's frame. */
    public static Options2 getOptions(Object object) {
        // Objects that are not frames get the shown frame, not the active one, and may get null.
        return object instanceof Options2 frame ? frame : getInstance().getOptions();
    }

    public static Options2 findOptions(Object document) {
        return getOptions(document);
    }

    public static Options2 getOptionsFor(Object object) {
        return getOptions(object);
    }

    /** The style's frame where it has one that is enabled, else the given one. */
    public static Options2 merge(Options2 style, Options2 options) {
        return style != null && style.isEnabled() ? style : options;
    }

    /** Whether a node may be attached to (shown in) the frame: any node in the world, a frame only in itself. */
    public static boolean canAttach(Options2 options, Object node) {
        // The only refusal is two different frames that are both enabled; a null frame is the
        // world and accepts anything.
        return options == null || !(node instanceof Options2 frame) || frame == options || !frame.isEnabled()
                || !options.isEnabled();
    }

    public static boolean isCompatible(Object sink, Options2 options) {
        return canAttach(options, sink);
    }

    /** The scale of a value store: its frame's scale, or 1. */
    public static double scaleOf(Object store) {
        // Disabled frames and objects that are not frames have scale 1.
        if (store instanceof Options2 frame && frame.isEnabled()) {
            return frame.getMatrix(false).getScale();
        }
        return 1.0;
    }

    /** The project (campaign) an object belongs to: a project itself, a built element's or a node's campaign. */
    public static Projector projectorOf(Object object) {
        if (object instanceof Projector projector) {
            return projector;
        }
        if (object instanceof ElementBuilder element) {
            return element.getCampaign();
        }
        return object instanceof Node7 node ? node.getCampaign() : null;
    }

    private static Options2 frameOf(Object object) {
        return object instanceof Options2 frame ? frame : null;
    }

    /** The matrix that maps coordinates of frame from into frame to (a frame that is no Options2 is the world). */
    public static Matrix4 getTransform(Object from, Object to) {
        return transformBetween(frameOf(from), frameOf(to));
    }

    public static Matrix4 transformBetween(Options2 from, Options2 to) {
        // Two steps: out of from into the world (buildMatrix true), then from the world into to
        // (false).
        Matrix4 toWorld = Options2.buildMatrix(from, true);
        Matrix4 fromWorld = Options2.buildMatrix(to, false);
        Matrix4 result = new Matrix4();
        // Matrix products do not commute, so swapping these arguments gives a different result.
        result.mul(fromWorld, toWorld);
        return result;
    }

    /** The matrix from a campaign's frame into the view's frame. */
    public static Matrix4 getViewTransform(Options2 campaign, Options2 view) {
        return transformBetween(campaign, view);
    }

    /** The matrix from a campaign's frame into a projector's frame; null when both are the same frame. */
    public Matrix4 campaignToProjector(Campaign campaign, Projector projector) {
        // Identity test: one object can be both campaign and projector. A null result means the
        // caller must skip the transform.
        return campaign == projector ? null : transformBetween(campaign, projector);
    }

    /** The matrix from a projector's frame into a campaign's frame; null when both are the same frame. */
    public Matrix4 projectorToCampaign(Projector projector, Campaign campaign) {
        return campaign == projector ? null : transformBetween(projector, campaign);
    }

    /** The matrix of frame offset seen from frame base. */
    public Matrix4 offsetFor(Options2 base, Options2 offset) {
        // The arguments are reversed on purpose: this maps offset's coordinates into base's.
        return transformBetween(offset, base);
    }

    public static DoublePoint3 convertPoint(DoublePoint3 point, Options2 from, Options2 to) {
        // The transform writes into a new point, so the caller's point is left unchanged.
        DoublePoint3 result = new DoublePoint3(point);
        transformBetween(from, to).transform(result);
        return result;
    }

    public static DoublePoint3 transformPoint(DoublePoint3 point, Object from, Object to) {
        DoublePoint3 result = new DoublePoint3(point);
        getTransform(from, to).transform(result);
        return result;
    }

    public static DoubleVector3 transformVector(DoubleVector3 vector, Object from, Object to) {
        DoubleVector3 result = new DoubleVector3(vector);
        getTransform(from, to).transform(result);
        return result;
    }

    /** The point of frame from in the local coordinates of target (a frame, or a local-to-world matrix). */
    public static DoublePoint3 toLocal(DoublePoint3 point, Options2 from, Object target) {
        DoublePoint3 result = new DoublePoint3(point);
        localMatrix(from, target).transform(result);
        return result;
    }

    public static DoubleVector3 toLocal(DoubleVector3 vector, Options2 from, Object target) {
        DoubleVector3 result = new DoubleVector3(vector);
        localMatrix(from, target).transform(result);
        return result;
    }

    private static Matrix4 localMatrix(Options2 from, Object target) {
        if (target instanceof Matrix4 toWorld) {
            // The inverse is taken on a copy, so the caller's matrix is not changed.
            Matrix4 inverse = new Matrix4(toWorld);
            inverse.invert();
            Matrix4 result = new Matrix4();
            // The point goes from frame from into the world, then through the inverse into the
            // target's local coordinates.
            result.mul(inverse, Options2.buildMatrix(from, true));
            return result;
        }
        // Any target that is neither a matrix nor a frame counts as the world.
        return transformBetween(from, frameOf(target));
    }
}
