package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

/**
 * The session of the main window ({@link AppContext2}): on top of the timeline data of
 * {@link ActivityTreeController} it holds the scene objects and timeline nodes, the item groups (tracks) with
 * their assignment groups, the open dialogs and files, the playback range and state, and the tree models that
 * the window's tabs show. Views register with it to be told about changes.
 */
public class ChoiceSource extends ActivityTreeController implements MediaSource {
    private final List<Object> registered = new ArrayList<>();
    private final List<Object> listeners = new ArrayList<>();
    private final List<Object> dialogs = new ArrayList<>();
    private final List<String> files = new ArrayList<>();
    private final List<SceneNode3> objects = new ArrayList<>();
    private final List<SceneNode4> nodes = new ArrayList<>();
    private final List<ItemGroup2> itemGroups = new ArrayList<>();
    private final List<ActivityItem> changed = new ArrayList<>();
    private final List<String> options = new ArrayList<>();
    private final Calendar rangeStart = Calendar.getInstance();
    private final Calendar rangeEnd = Calendar.getInstance();
    private final Calendar time = Calendar.getInstance();
    private final Roster roster;
    private Object archive;
    private ItemGroup3 currentGroup;
    private Actor actor;
    private TimelineBar selected;
    private boolean running;
    private ItemTreeModel itemModel;
    private NodeTreeModel nodeModel;
    private TaskTreeModel taskModel;
    private TreeModel treeModel;
    private TreeModel2 treeModel2;
    private NodeTree2 nodeTree;
    private IntervalGroup intervalGroup;
    private SourceTree sourceTree;

    /** The choices offered to the grids (GridPanel); none until set. */
    private static Choice[] choices;

    public static Choice[] getChoices() {
        return choices;
    }

    public ChoiceSource(App config) {
        super(config);
        roster = new Roster(AppContext3.getInstance());
        // Both calendars were read at construction; aligning the end to the start makes the
        // playback range start out empty.
        rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
    }

    /** Remembers a view or model to tell about changes (by the listener interfaces it implements). */
    public void register(Object view) {
        // Null and repeated registrations are ignored, so each view is told once per change.
        if (view != null && !registered.contains(view)) {
            registered.add(view);
        }
    }

    public List<Object> getRegistered() {
        return registered;
    }

    /**
     * Tells the registered views of a change of the session: each through the listener interface it implements, with
     * the session and its scene objects in the event (a change of the objects is a start: the views rebuild from them).
     */
    private void tell(java.util.function.BiConsumer<MREventListener, DialogEvent> dialogCall,
            java.util.function.BiConsumer<NodeVisitor, DialogEvent> visitorCall) {
        DialogEvent event = new DialogEvent();
        event.put("session", this);
        // The views get a copy of the objects, so later changes to the session's list do not alter
        // an event they are handling.
        event.put("nodes", new ArrayList<>(objects));
        // The loop works on a copy, so a view may register during a callback without breaking the
        // iteration.
        for (Object view : new ArrayList<>(registered)) {
            // A view that implements both interfaces is told only as an MREventListener.
            if (view instanceof MREventListener listener) {
                dialogCall.accept(listener, event);
            } else if (view instanceof NodeVisitor visitor) {
                visitorCall.accept(visitor, event);
            }
        }
    }

    public void addListener(Object listener) {
        // Duplicates are ignored. Entries that are not Components are kept but never repainted.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void repaintListeners() {
        for (Object l : listeners) {
            if (l instanceof Component c) {
                c.repaint();
            }
        }
    }

    /** A timeline item was moved: the views that show it are repainted. */
    public void updateItem(TrackItem item) {
        repaintListeners();
    }

    public void update(TimelineBar bar) {
        repaintListeners();
    }

    public void select(TimelineBar bar) {
        selected = bar;
        repaintListeners();
    }

    public TimelineBar getSelected() {
        return selected;
    }

    public void notifyChanged(ActivityItem item) {
        if (!changed.contains(item)) {
            changed.add(item);
        }
        repaintListeners();
    }

    /**
     * Applies the changes made to the tasks since the last time (the toolbar's apply button): their issues are
     * checked again, and the window shows them anew.
     */
    public void apply(AppContext2 window) {
        // A copy is handed over because the list is cleared right after.
        updateItems(new ArrayList<>(changed));
        changed.clear();
        repaintListeners();
        if (window != null) {
            window.repaint();
        }
    }

    public Roster getRoster() {
        return roster;
    }

    public AppContext3 getProfile() {
        return AppContext3.getInstance();
    }

    // ---- assignment groups (item groups of the schedule) ----

    public List<ItemGroup2> getItemGroups() {
        return itemGroups;
    }

    /** A new assignment group for the diagram node. */
    public ItemGroup2 newAssignment(Node7 node) {
        ItemGroup2 group = new ItemGroup2(this, node);
        itemGroups.add(group);
        return group;
    }

    /** The assignment group of a diagram node, or null. */
    public ItemGroup2 lookupGroup(Node7 node) {
        for (ItemGroup2 g : itemGroups) {
            // Matched by identity; the first group found wins.
            if (g.getDiagram() == node) {
                return g;
            }
        }
        return null;
    }

    // ---- tracks (item groups of the timeline) ----

    public List<ItemGroup3> getItems() {
        return getGroups();
    }

    public List<ItemGroup3> getVisibleItems() {
        List<ItemGroup3> visible = new ArrayList<>();
        for (ItemGroup3 g : getGroups()) {
            if (g.isActive()) {
                visible.add(g);
            }
        }
        return visible;
    }

    public List<ItemGroup3> filter(Predicate<ItemGroup3> test) {
        List<ItemGroup3> found = new ArrayList<>();
        for (ItemGroup3 g : getGroups()) {
            if (test.test(g)) {
                found.add(g);
            }
        }
        return found;
    }

    public void addGroup(ItemGroup3 group) {
        if (!getGroups().contains(group)) {
            getGroups().add(group);
        }
        // The group becomes current even when it was already in the list.
        currentGroup = group;
    }

    public void removeGroup(ItemGroup3 group) {
        getGroups().remove(group);
        // Clearing the current group makes x() create a fresh group on the next call.
        if (currentGroup == group) {
            currentGroup = null;
        }
    }

    public void registerItem(ItemGroup3 group, boolean open) {
        addGroup(group);
        if (open) {
            openItem(group);
        }
    }

    public void openItem(ItemGroup3 group) {
        addGroup(group);
        group.setActive(true);
        repaintListeners();
        tell(MREventListener::onOpen, NodeVisitor::onOpen);
    }

    public void prepareItem(ItemGroup3 group) {
        group.refresh();
    }

    public void removeItem(ItemGroup3 group) {
        removeGroup(group);
        repaintListeners();
    }

    public void refreshItem(ItemGroup3 group) {
        group.refresh();
        repaintListeners();
    }

    public void updateGroup(ItemGroup3 group) {
        refreshItem(group);
    }

    /** A copy of a track: a new group on the same source, holding the same nodes. */
    public Object createCopy(BaseNode item) {
        // The source comes from the copied track when it is an ItemGroup3, else from the session's
        // archive. The same node objects are added, not copies of them.
        ItemGroup3 copy = new ItemGroup3(item instanceof ItemGroup3 g ? g.getSource() : archive);
        copy.setName(item.getName());
        for (BaseNode n : item.getChildren()) {
            copy.addChild(n);
        }
        return copy;
    }

    /** The group that new nodes go to. */
    public ItemGroup3 x() {
        // Created on demand on the archive, which may be null.
        if (currentGroup == null) {
            addGroup(new ItemGroup3(archive));
        }
        return currentGroup;
    }

    /** The timeline nodes. */
    public List<SceneNode4> y() {
        return nodes;
    }

    /** The timeline node that drives the given scene object, or null. */
    public SceneNode4 findEntry(SceneNode3 target) {
        for (SceneNode4 node : nodes) {
            // Matched by identity; the first node found wins.
            if (node.getTarget() == target) {
                return node;
            }
        }
        return null;
    }

    /** The source (archive) the session works on. */
    public Object A() {
        return archive;
    }

    public void setArchive(Object archive) {
        this.archive = archive;
    }

    /** The animation routes of the session (Trail builds one per track). */
    private final List<Route> routes = new ArrayList<>();

    /** A new empty route; it is drawn into, then handed back with addRoute. */
    public Route createRoute() {
        return new Route();
    }

    public void addRoute(Route route) {
        // Null and duplicate routes are ignored.
        if (route != null && !routes.contains(route)) {
            routes.add(route);
        }
    }

    /** The route of that name, or null. */
    public Route findRoute(String name) {
        for (Route route : routes) {
            // Routes without a name are skipped, so findRoute(null) finds nothing.
            if (route.getName() != null && route.getName().equals(name)) {
                return route;
            }
        }
        return null;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    /** Drops the animation route of a timeline node that leaves the session, and redraws the views that showed it. */
    public void removeAnimation(Route route) {
        // Views are repainted only when the route was actually in the list.
        if (routes.remove(route)) {
            repaintListeners();
        }
    }

    /** Keeps an edited route in the session (adding it when new) and redraws the views that show it. */
    public void saveRoute(Route route) {
        addRoute(route);
        repaintListeners();
    }

    public void removeSource(Object source) {
        if (archive == source) {
            archive = null;
        }
    }

    /** Adds a timeline node (to the current group). */
    public void d(SceneNode4 node) {
        if (!nodes.contains(node)) {
            nodes.add(node);
        }
        x().addChild(node);
        repaintListeners();
    }

    public void removeNode(SceneNode4 node) {
        nodes.remove(node);
        // The node is taken out of every group, not just the current one.
        for (ItemGroup3 g : getGroups()) {
            g.removeChild(node);
        }
        repaintListeners();
    }

    public void deleteNode(SceneNode4 node) {
        removeNode(node);
    }

    // ---- scene objects ----

    public List<SceneNode3> getNodes() {
        return objects;
    }

    public void add(SceneNode3 object) {
        if (!objects.contains(object)) {
            objects.add(object);
        }
        // Views are told even when the object was already present.
        tell(MREventListener::onStart, NodeVisitor::onStart);
    }

    /** The settings of the scene object saved under the key, or null. */
    public Settings3 findSettings(String key) {
        for (SceneNode3 object : objects) {
            // A null key matches nothing.
            if (key != null && key.equals(object.getSettingsKey())) {
                return object.getSettings();
            }
        }
        return null;
    }

    /** Opens the property editors of scene items and documents. */
    public ItemEditor getEditor() {
        return new ItemEditor();
    }

    public void remove(SceneNode3 object) {
        objects.remove(object);
        tell(MREventListener::onStart, NodeVisitor::onStart);
    }

    /**
     * The row of the source tree (a track, or a node of a track) whose name is the key; a row holding nothing when
     * no source is named so.
     */
    public SceneNode resolve(String key) {
        // Never returns null: when no row matches, a detached row whose owner holds null is
        // returned.
        SceneNode found = findRow(getSourceTree().createRoot(), key);
        if (found == null) {
            found = new SceneNode();
            found.setOwner(new NodeData(null));
        }
        return found;
    }

    private static SceneNode findRow(SceneNode row, String key) {
        Object value = row.getOwner() != null ? row.getOwner().getValue() : null;
        // Depth first: the first row in tree order whose owner value is a BaseNode with that name
        // wins.
        if (key != null && value instanceof BaseNode node && key.equals(node.getName())) {
            return row;
        }
        for (SceneNode child : row.getChildren()) {
            SceneNode found = findRow(child, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The session keeps the group nodes of the scene itself. */
    public ChoiceSource getGroupManager() {
        return this;
    }

    /**
     * Takes a group out of the scene's bookkeeping: the timeline node that drives it goes, and the group lets go of its
     * members and its source.
     */
    public void detach(GroupNode group) {
        // The driving node is found by identity with the group.
        SceneNode4 driver = findEntry(group);
        if (driver != null) {
            removeNode(driver);
        }
        group.detach();
    }

    /**
     * Places the campaign by the transform (the camera's placement of a view) with the scale put on top of it, and
     * marks the campaign changed.
     */
    public static void applyTransform(geom.TransformMatrix transform, float scale, Campaign campaign) {
        // With a null argument nothing changes and the campaign is not marked modified.
        if (transform == null || campaign == null) {
            return;
        }
        geom.Matrix4 placement = new geom.Matrix4(transform);
        geom.Matrix4 scaling = new geom.Matrix4();
        scaling.setIdentity();
        // A uniform scale: 2 doubles every size, 1 leaves the placement as it is.
        scaling.setScale(scale);
        // The scaling is multiplied on the right of the placement.
        placement.mul(scaling);
        campaign.setMatrix(placement);
        campaign.setModified(true);
    }

    public SceneNode3 findItem(String name) {
        for (SceneNode3 o : objects) {
            // Objects without a name are skipped; the first match wins.
            if (o.getName() != null && o.getName().equals(name)) {
                return o;
            }
        }
        return null;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    public Actor getActor() {
        return actor;
    }

    // ---- dialogs, files, options ----

    public void addDialog(Object dialog) {
        // Unlike files, dialogs are not checked for duplicates.
        dialogs.add(dialog);
    }

    public List<Object> getDialogs() {
        return dialogs;
    }

    public void addFile(String path) {
        if (!files.contains(path)) {
            files.add(path);
        }
    }

    public List<String> getEntries() {
        return files;
    }

    public boolean hasOption(String key) {
        return options.contains(key);
    }

    // ---- playback ----

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public Calendar currentTime() {
        return time;
    }

    public Calendar getStartTime() {
        return rangeStart;
    }

    public Calendar getEndTime() {
        return rangeEnd;
    }

    public Calendar getRangeStart() {
        return rangeStart;
    }

    public Calendar getRangeEnd() {
        return rangeEnd;
    }

    public Calendar getStart() {
        return rangeStart;
    }

    public Calendar getEnd() {
        return rangeEnd;
    }

    /** The step of the status check over the range, in milliseconds (one second). */
    public long getStep() {
        // 1000 ms, so a one-minute range takes 60 steps.
        return 1000L;
    }

    // ---- loading ----

    /**
     * Reads a track as {@link ItemGroup3#exportTo} writes it (the group, then its nodes until the end of the
     * input) and opens it; false when nothing could be read.
     */
    public boolean loadDocument(CountingDataInput input, Target target) {
        ItemGroup3 group = new ItemGroup3(target != null ? target : archive);
        try {
            if (input.available() <= 0) {
                return false;
            }
            // The document carries no version of its own, so the current one is assumed.
            group.read(input, SESSION_FILE_VERSION);
            // This format has no node count: nodes are read until the input reports nothing
            // available.
            while (input.available() > 0) {
                SceneNode4 node = new SceneNode4(group);
                node.read(input, SESSION_FILE_VERSION);
                group.addChild(node);
                // Nodes read before a failure stay in the session's node list even though their
                // track is never opened.
                if (!nodes.contains(node)) {
                    nodes.add(node);
                }
            }
        } catch (java.io.IOException | java.io.UncheckedIOException e) {
            Log.logger.error("document cannot be read: " + e.getMessage());
            return false;
        }
        // The track is opened only after the whole document has been read.
        openItem(group);
        return true;
    }

    /**
     * The version written at the head of a session file and handed to the tracks and nodes that write and read
     * session files and track documents (their readers compare it, so it may not be null).
     */
    static final String SESSION_FILE_VERSION = "1";

    /**
     * Writes the session's tracks as {@link #load} reads them: the version, the number of tracks, then per track
     * the group, the number of its nodes and the nodes.
     */
    public void save(java.io.DataOutputStream out) throws java.io.IOException {
        // Format: UTF version, int track count, then per track the group, an int node count and
        // the nodes. load() reads this same order.
        out.writeUTF(SESSION_FILE_VERSION);
        out.writeInt(getGroups().size());
        for (ItemGroup3 group : getGroups()) {
            group.write(out, SESSION_FILE_VERSION, false, null);
            out.writeInt(group.getChildren().size());
            for (BaseNode node : group.getChildren()) {
                node.write(out, SESSION_FILE_VERSION, false, null);
            }
        }
        out.flush();
    }

    /**
     * Reads a session file as {@link #save} writes it in place of the session's tracks and opens them; each track is
     * made from target, else from the context of the project the file belongs to. False when nothing could be read.
     */
    public boolean load(CountingDataInput input, Target target, Context3 context) {
        // Tracks are collected aside, so a failure partway through leaves the current tracks
        // untouched.
        List<ItemGroup3> read = new ArrayList<>();
        try {
            if (input.available() <= 0) {
                return false;
            }
            // The version read from the file is passed on, not SESSION_FILE_VERSION, so older
            // files are read by their own rules.
            String version = input.readUTF();
            int trackCount = input.readInt();
            for (int t = 0; t < trackCount; t++) {
                ItemGroup3 group = new ItemGroup3(target != null ? target : context);
                group.read(input, version);
                int nodeCount = input.readInt();
                for (int n = 0; n < nodeCount; n++) {
                    SceneNode4 node = new SceneNode4(group);
                    node.read(input, version);
                    group.addChild(node);
                }
                read.add(group);
            }
        } catch (java.io.IOException | java.io.UncheckedIOException e) {
            Log.logger.error("session cannot be read: " + e.getMessage());
            return false;
        }
        // The loop works on a copy because removeGroup changes getGroups().
        for (ItemGroup3 group : new ArrayList<>(getGroups())) {
            removeGroup(group);
        }
        // Rebuilt from the tracks just read; the children added above are all SceneNode4.
        nodes.clear();
        for (ItemGroup3 group : read) {
            for (BaseNode node : group.getChildren()) {
                nodes.add((SceneNode4) node);
            }
            // Each openItem makes its group current and sends onOpen, so the last track read ends
            // up current. onLoad follows once for all.
            openItem(group);
        }
        tell(MREventListener::onLoad, NodeVisitor::onLoad);
        return true;
    }

    /** Takes the input's bytes as the session's recording (its source); false when it is empty. */
    public boolean loadAudio(CountingDataInput input, Target target) {
        try {
            byte[] data = input.readAllBytes();
            // An empty input leaves the archive as it was.
            if (data.length == 0) {
                return false;
            }
            setArchive(data);
            return true;
        } catch (java.io.IOException e) {
            Log.logger.error("recording cannot be read: " + e.getMessage());
            return false;
        }
    }

    // ---- the models of the window's tabs ----

    public ItemTreeModel getItemModel() {
        if (itemModel == null) {
            // Models are created on first use and kept for the session's lifetime.
            itemModel = new ItemTreeModel(this, AppContext3.getInstance(), getAnimations());
        }
        return itemModel;
    }

    public NodeTreeModel getNodeModel() {
        if (nodeModel == null) {
            // This model is handed the session's own list, not a copy.
            nodeModel = new NodeTreeModel(this, AppContext3.getInstance(), itemGroups);
        }
        return nodeModel;
    }

    public TaskTreeModel getTaskModel() {
        if (taskModel == null) {
            // This model gets a copy of the records taken at its first use.
            taskModel = new TaskTreeModel(this, AppContext3.getInstance(), new ArrayList<DataSection>(getRecords()));
        }
        return taskModel;
    }

    public TreeModel getTreeModel() {
        if (treeModel == null) {
            treeModel = new TreeModel(this, AppContext3.getInstance(), nodes);
        }
        return treeModel;
    }

    public TreeModel2 getTreeModel2() {
        if (treeModel2 == null) {
            treeModel2 = new TreeModel2(this, AppContext3.getInstance(), getSegments());
        }
        return treeModel2;
    }

    public NodeTree2 getNodeTree() {
        if (nodeTree == null) {
            nodeTree = new NodeTree2(this, AppContext3.getInstance(), objects);
        }
        return nodeTree;
    }

    /** The model of the media tab: the session's tracks and their nodes. */
    public SourceTree getSourceTree() {
        if (sourceTree == null) {
            sourceTree = new SourceTree(this);
        }
        return sourceTree;
    }

    public IntervalGroup getIntervalGroup() {
        if (intervalGroup == null) {
            intervalGroup = new IntervalGroup(AppContext3.getInstance());
        }
        return intervalGroup;
    }
}
