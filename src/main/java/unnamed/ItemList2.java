package unnamed;

import annotations.Nullable;

import geom.DoublePoint3;
import geom.Matrix4;
import geom.Matrix42;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Objects;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of a project's item tree: a named list of candidates (the items placed in a campaign), with its child
 * nodes, its background page, its folder and settings. A node may be linked to another node whose candidates it
 * shares. The lists made are kept in one registry; {@link #getInstance()} is its root list. A node is the site node a
 * session shows as its page and selects in its campaign's content (hence an {@link EvalContext}); its child nodes
 * are {@link #getChildNodes()} (EvalContext's getChildren() is the chain of its property keys).
 */
public class ItemList2 implements EvalContext {

    /**
     * Every node joins this registry in its constructor and leaves it only through removeNode.
     * Loops over it run on a snapshot, so nodes made or removed meanwhile do not disturb them.
     */
    private static final List<ItemList2> LISTS = new CopyOnWriteArrayList<>();
    /**
     * Made on the first getInstance call. removeNode clears it when the root is removed, so the
     * next call makes a new root.
     */
    private static ItemList2 instance;

    @Nullable protected Context3 context;
    @Nullable protected String name;
    /** The background page (image) of the node. */
    @Nullable protected Page page;
    /**
     * These are copy-on-write like the registry: loops over candidates or children see the list as
     * it was when they started.
     */
    protected final List<Candidate> candidates = new CopyOnWriteArrayList<>();
    protected final List<ItemList2> children = new CopyOnWriteArrayList<>();
    protected final ObserverList observers = new ObserverList();
    /**
     * While this is set, getCandidates answers with the linked node's candidates. applyFilter,
     * visitTargets, isEmpty, findByName, findAncestor and importFrom still read the node's own
     * list.
     */
    @Nullable protected ItemList2 attached;
    protected boolean isDetached = true;
    @Nullable protected Campaign campaign;
    protected ItemType type = ItemType.DEFAULT;
    protected double time;
    @Nullable protected String path;
    @Nullable protected Path directory;
    /** The view settings of the node: the program's shared ones, which SettingsDialog2 reads back (XmlSettings.getInstance()). */
    @Nullable protected XmlSettings xmlSettings = XmlSettings.getInstance();
    @Nullable protected Options2 nodeSite;
    @Nullable protected ItemList2 touchNode;
    @Nullable protected Object dataSource;
    @Nullable protected Date timestamp;
    @Nullable protected String description;
    @Nullable protected String source;
    protected final List<String> tags = new ArrayList<>();

    // the node's property values, its saved state, label, style and activity (a calibration point keeps its
    // corners and altitudes here)
    private final Map<PropertyKey, Object> values = new HashMap<>();
    /**
     * The snapshot taken by updateState and put back by resetState, together with savedTime.
     */
    private final Map<PropertyKey, Object> savedValues = new HashMap<>();
    private double savedTime;
    protected boolean altitudeValid;
    protected boolean active;
    @Nullable protected String label;
    /**
     * Never null: setStyle puts a new Matrix42 in place of null.
     */
    protected Matrix42 style = new Matrix42();

    public ItemList2() {
        // Whichever constructor runs, nodes are registered in the order they are made, and the
        // lookups below return the first match in that order.
        LISTS.add(this);
    }

    /** A node sharing the candidates of another node. */
    public ItemList2(ItemList2 link) {
        this();
        attachTo(link);
    }

    public ItemList2(Context3 context, String name, Page page) {
        this();
        this.context = context;
        this.name = name;
        this.page = page;
        // Taken once; the node does not follow a later change of the context's campaign.
        this.campaign = context == null ? null : context.getCampaign();
    }

    /** The root list of the registry (made on first use). */
    /** The open node list with the name and content file (null: any), or null. */
    @Nullable
    public static ItemList2 find(String name, @Nullable String path) {
        // Names compare through getName, so an unnamed node matches "" and a null name matches
        // nothing.
        for (ItemList2 list : LISTS) {
            if (list.getName().equals(name) && (path == null || path.equals(list.getPath()))) {
                return list;
            }
        }
        return null;
    }

    /** The first list made for the campaign's items, or null when it has none. */
    public static ItemList2 of(@Nullable Campaign campaign) {
        // A null campaign finds nothing, even among nodes without a campaign.
        for (ItemList2 list : LISTS) {
            if (campaign != null && list.campaign == campaign) {
                return list;
            }
        }
        return null;
    }

    public static synchronized ItemList2 getInstance() {
        if (instance == null) {
            instance = new ItemList2();
        }
        return instance;
    }

    /** Adds to a scene node a child for the campaign holding an entry for each candidate of its lists. */
    public static void addItem(SceneNode sceneNode, Campaign campaign) {
        // Adds one child per call, empty when no node has the campaign. Nodes match by identity.
        // Linked nodes add the candidates they share, so a candidate in two nodes gets two
        // entries.
        SceneNode child = new SceneNode();
        child.setOwner(new NodeData(campaign));
        for (ItemList2 list : LISTS) {
            if (list.campaign == campaign) {
                for (Candidate candidate : list.getCandidates()) {
                    child.addItem(new NodeData(candidate, list));
                }
            }
        }
        sceneNode.addChild(child);
    }

    /** Adds to a scene node a child for the campaign whose entries are loaded when it is opened. */
    public static void addItemAlt(SceneNode sceneNode, Campaign campaign) {
        SceneNode child = new SceneNode();
        child.setOwner(new NodeData(campaign));
        sceneNode.addChild(child);
    }

    /** The nearest owner of a candidate of the given type: the candidate's campaign or options. */
    @Nullable
    public static <T> T findAncestor(@Nullable Candidate candidate, Class<T> type) {
        // The order matters: the candidate's campaign, then its options, then the first registered
        // node holding it in its own list.
        if (candidate == null) {
            return null;
        }
        if (type.isInstance(candidate.getCampaign())) {
            return type.cast(candidate.getCampaign());
        }
        if (type.isInstance(candidate.getOptions())) {
            return type.cast(candidate.getOptions());
        }
        for (ItemList2 list : LISTS) {
            if (list.candidates.contains(candidate) && type.isInstance(list.campaign)) {
                return type.cast(list.campaign);
            }
        }
        return null;
    }

    /** The identifier events name an item by: a candidate's key, else the object itself. */
    @Nullable
    public static Object idOf(@Nullable Object item) {
        return item instanceof Candidate ? ((Candidate) item).getKey() : item;
    }

    /** Takes the candidates of a frame (campaign) into the lists of that campaign. */
    public static void importFrom(Options2 options) {
        if (!(options instanceof Campaign)) {
            return;
        }
        Campaign from = (Campaign) options;
        // The first registered node of the campaign gathers the candidates. The others keep
        // theirs, so a candidate then sits in both.
        ItemList2 target = null;
        for (ItemList2 list : LISTS) {
            if (list.campaign == from) {
                target = list;
                break;
            }
        }
        if (target == null) {
            return;
        }
        for (ItemList2 list : LISTS) {
            if (list != target && list.campaign == from) {
                for (Candidate candidate : list.candidates) {
                    // addCandidate drops the ones the target already holds.
                    target.addCandidate(candidate);
                }
            }
        }
    }

    public void addCandidate(Candidate candidate) {
        // Null and an equal candidate already held are ignored, so the list holds no duplicates.
        if (candidate != null && !candidates.contains(candidate)) {
            candidates.add(candidate);
        }
    }

    /** The candidates of the node, those of the node it is attached to when it is linked. */
    public List<Candidate> getCandidates() {
        // Follows the links to their end. attachTo only turns away a link to the node itself, so
        // the links must not form a loop.
        return attached != null ? attached.getCandidates() : candidates;
    }

    public boolean matches(@Nullable Candidate candidate) {
        return candidate != null && getCandidates().contains(candidate);
    }

    /** Whether a view (place) shows a candidate of this list. */
    public boolean isLinked(@Nullable Object place, @Nullable Candidate locator) {
        return place != null && matches(locator);
    }

    @Nullable
    public Candidate findByName(@Nullable String name) {
        // Searches every registered node, not only this one. A null name matches a candidate
        // without a name.
        for (ItemList2 list : LISTS) {
            for (Candidate candidate : list.candidates) {
                if (Objects.equals(candidate.getName(), name)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /** The name a candidate is saved under. */
    public String getName(@Nullable Candidate candidate) {
        return candidate == null || candidate.getName() == null ? "" : candidate.getName();
    }

    /** Shares the candidates of another node. */
    public void attachTo(@Nullable ItemList2 other) {
        // Linking a node to itself unlinks it.
        this.attached = other == this ? null : other;
        this.isDetached = this.attached == null;
    }

    public boolean isLinkedTo(@Nullable ItemList2 other) {
        return other != null && attached == other;
    }

    public boolean isAttached() {
        return attached != null;
    }

    public boolean isDetached() {
        return isDetached;
    }

    public boolean isSameAs(@Nullable ItemList2 other) {
        // Nodes reading the same candidate list count as the same, e.g. two nodes linked to one
        // third node.
        return other == this || other != null && other.getCandidates() == getCandidates();
    }

    /** Removes the node from its parents and the registry; the task reports the progress. */
    public boolean removeNode(DeleteNodeTask task) {
        // The node leaves the registry and every registered node's children; its own children stay
        // with it. Returns true when it was removed anywhere.
        boolean removed = LISTS.remove(this);
        for (ItemList2 list : LISTS) {
            removed |= list.children.remove(this);
        }
        if (instance == this) {
            instance = null;
        }
        return removed;
    }

    public List<ItemList2> getChildNodes() {
        // A read-only view, not a copy: children added later show in it.
        return Collections.unmodifiableList(children);
    }

    public void addChild(ItemList2 child) {
        // Neither null nor a child already present is turned away.
        children.add(child);
    }

    @Override
    public void addObserver(PropertyKey key, Observer observer) {
        observers.addObserver(key, observer);
    }

    @Override
    public void removeObserver(PropertyKey key, Observer observer) {
        observers.removeObserver(key, observer);
    }

    public String getName() {
        return name == null ? "" : name;
    }

    /** The node's page is titled with its label, its name while none is set. */
    @Override
    public String getLabel() {
        return label != null ? label : getName();
    }

    /** The key the node is grouped under (level groups match it): its name. */
    public String getKey() {
        return getName();
    }

    public void setName(String name, boolean restoring) {
        this.name = name;
    }

    @Nullable
    public Context3 getContext() {
        return context;
    }

    @Nullable
    public Campaign getCampaign() {
        return campaign;
    }

    public ItemType getType() {
        return type;
    }

    /** The level time (altitude) of the node. */
    public double getTime() {
        return time;
    }

    /** The content file of the node, relative to its folder. */
    @Nullable
    public String getPath() {
        return path;
    }

    /** The content file of the node; absolute when asked, resolved against the node's folder. */
    @Nullable
    public Path getPath(boolean absolute) {
        // A missing or empty path gives null.
        if (path == null || path.isEmpty()) {
            return null;
        }
        Path p = Paths.get(path);
        // Only an absolute request with a known folder resolves. E.g. "a/b.xml" with folder d
        // gives d/a/b.xml; otherwise the path comes back as stored, possibly relative.
        return absolute && !p.isAbsolute() && getDirectory() != null ? getDirectory().resolve(p) : p;
    }

    /** The folder of the node's files: its own or that of its frame. */
    @Nullable
    public Path getDirectory() {
        if (directory != null) {
            return directory;
        }
        return campaign == null ? null : campaign.getPath();
    }

    /** Where a page's file of the given state lies: published pages in the node's folder. */
    @Nullable
    public Path resolvePagePath(@Nullable Path file, PageState state) {
        if (file == null) {
            return null;
        }
        // Absolute paths and pages not published are used as given.
        if (file.isAbsolute() || state != PageState.PUBLISHED) {
            return file;
        }
        // Only the file name is kept: a published "x/p.png" lies at folder/p.png. Without a folder
        // the file is used as given.
        return getDirectory() == null ? file : getDirectory().resolve(file.getFileName());
    }

    public boolean hasBackgroundImage() {
        return page != null && page.hasFile();
    }

    @Nullable
    public Page getBackgroundImage() {
        return page;
    }

    @Nullable
    public Page getPage() {
        return page;
    }

    @Nullable
    public XmlSettings getXmlSettings() {
        return xmlSettings;
    }

    /** The frame the node is shown in at site level: its own, else its campaign. */
    @Nullable
    public Options2 getNodeSite() {
        return nodeSite != null ? nodeSite : campaign;
    }

    /** The node shown on touch screens: its own touch node, else itself. */
    public ItemList2 getTouchNode() {
        return touchNode != null ? touchNode : this;
    }

    @Nullable
    public Object getDataSource() {
        return dataSource;
    }

    public boolean setTimestamp(Date timestamp) {
        // Compared before the assignment; null replacing null counts as no change.
        boolean changed = !Objects.equals(this.timestamp, timestamp);
        this.timestamp = timestamp;
        return changed;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTags(ArrayList<String> tags) {
        // Copied, so later changes to the caller's list do not reach the node; null clears the
        // tags.
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
    }

    public boolean hasTag(String needle) {
        return tags.contains(needle);
    }

    public void setSource(String source) {
        this.source = source;
    }

    // ---- values and state

    @Override
    public synchronized Object getValue(PropertyKey key) {
        // A value the node holds wins; otherwise the interface's default answer is used.
        return values.containsKey(key) ? values.get(key) : EvalContext.super.getValue(key);
    }

    /** The value the node holds for the key, null when it holds none. */
    public synchronized Object valueFor(PropertyKey key) {
        return values.get(key);
    }

    /** Holds the value for the key (null drops it). */
    public synchronized void setValue(PropertyKey key, Object value) {
        // So values never holds null, and containsKey in getValue means a non-null value.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Takes a change of a property: the node holds the value, and its observers are told unless it is restored.
     * @return whether the value was taken
     */
    public boolean updateProperty(PropertyKey key, Object value, boolean restoring) {
        setValue(key, value);
        if (!restoring) {
            // Observers run after setValue has released the node's lock.
            observers.notifyObservers(key, value);
        }
        return true;
    }

    /** Sets the label the node is shown with; a title label names the node too. */
    public void setLabel(String label, boolean title) {
        this.label = label;
        if (title) {
            // Afterwards the name and the label are the same text.
            this.name = label;
        }
    }

    /** The transform the node's view is drawn with on top of its placement. */
    public void setStyle(Matrix42 style) {
        // Copied so later changes to the caller's matrix do not move the view.
        this.style = style == null ? new Matrix42() : new Matrix42(style);
    }

    /** The placement of the node's view: the transform, then the node's style. */
    public Matrix42 createNode(Matrix4 transform, Settings3 settings, boolean visible, boolean hovered, boolean fast) {
        // A fresh matrix, so the caller's transform is left as it was.
        Matrix42 node = transform == null ? new Matrix42() : new Matrix42(transform);
        node.mul(style);
        return node;
    }

    /** Whether the point lies in the box of the node's candidates (its third coordinate only when includeZ). */
    public boolean containsPoint(float x, float y, float z, boolean includeZ) {
        // Rebuilt on each call from the shared candidates; those without a position are left out.
        BoundingBox2 box = new BoundingBox2();
        for (Candidate candidate : getCandidates()) {
            if (candidate.getPosition() != null) {
                box.include(candidate.getPosition());
            }
        }
        // With no positioned candidate, no point is inside.
        if (!box.isValid()) {
            return false;
        }
        DoublePoint3 min = box.getMin(), max = box.getMax();
        // Bounds are inclusive: a point on an edge of the box counts as inside.
        boolean inPlane = x >= min.x && x <= max.x && y >= min.y && y <= max.y;
        return inPlane && (!includeZ || (z >= min.z && z <= max.z));
    }

    /** Whether the node holds no candidates and no child nodes. */
    public boolean isEmpty() {
        // Reads the own lists, so a linked node without candidates of its own counts as empty.
        return candidates.isEmpty() && children.isEmpty();
    }

    /** Sets the node's altitude (its level time); valid tells whether it was given rather than guessed. */
    protected void setAltitude(double altitude, boolean valid) {
        this.time = altitude;
        this.altitudeValid = valid;
    }

    /** Sets the node's altitude; with updateDimension its page's altitude range grows to hold it. */
    public void setAltitudeValue(double value, boolean updateDimension) {
        // A value set here is always marked valid.
        setAltitude(value, true);
        if (updateDimension && page != null) {
            DoubleRange range = page.getSize();
            // Only the side passed is widened. With range 0..10, 12 sets the max to 12, -3 sets
            // the min to -3, and 5 changes nothing.
            if (range.getMax() < value) {
                range.setMax(value);
            } else if (range.getMin() > value) {
                range.setMin(value);
            }
        }
    }

    /** A length in metres in the program's internal unit. */
    protected double toInternalUnit(double metres) {
        return LengthUnit.PIVOT.fromMetres(metres);
    }

    /** Keeps the node's values and altitude as its saved state, and tells the observers when committed. */
    public synchronized void updateState(boolean commit) {
        isDetached();
        // Copies the entries; the value objects themselves are shared with the live map.
        savedValues.clear();
        savedValues.putAll(values);
        savedTime = time;
        if (commit) {
            // Observers are told while the node's lock is held.
            observers.notifyObservers(EvalContext.COMMITTED, Boolean.TRUE);
        }
    }

    /** Puts the saved values and altitude back. */
    public synchronized void resetState() {
        // Observers are not told, and altitudeValid keeps its current value.
        values.clear();
        values.putAll(savedValues);
        time = savedTime;
    }

    /** Tells the observers that the node was edited. */
    public void refresh() {
        observers.notifyObservers(EvalContext.EDITED, Boolean.TRUE);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** Reads the node's page again from its file. */
    public void reloadData() {
        if (page != null && page.hasFile()) {
            page.setFileAndRefresh(page.getFile(), this, true);
        }
    }

    /** Whether the node shows the tree node: it is the item of one of its candidates. */
    public boolean applyFilter(AbstractNode node) {
        // Own candidates only, matched by identity.
        for (Candidate candidate : candidates) {
            if (candidate.getItem() == node) {
                return true;
            }
        }
        return false;
    }

    /** A candidate of the node and the target that shows it. */
    public record Target(Candidate getCandidate, @Nullable LocalizableTarget view) {
    }

    /** The target that shows the candidate in a view (null when its item is none). */
    protected LocalizableTarget toView(Candidate candidate) {
        return candidate.getTarget();
    }

    /** Hands each candidate with its view target to the visitor until it answers false. */
    public void visitTargets(java.util.function.Predicate<Target> visitor) {
        // Own candidates in list order; stops at the first false.
        for (Candidate candidate : candidates) {
            if (!visitor.test(new Target(candidate, toView(candidate)))) {
                return;
            }
        }
    }

    /** Links the node to the node it is attached to again. */
    public boolean attachLink() {
        if (attached == null) {
            return false;
        }
        attachTo(attached);
        // The saved state is taken without telling the observers.
        updateState(false);
        return true;
    }

    /** The calibrator of the node's page. */
    public Calibrator getCalibrator() {
        return new Calibrator(this);
    }

    /** The node's name and page for messages. */
    public String describe() {
        // E.g. a node "Hall" whose page has file f reads "Hall (f)".
        return getName() + (page != null && page.hasFile() ? " (" + page.getFile() + ")" : "");
    }

    @Override
    public String toString() {
        return getName();
    }
}
