package unnamed;

import java.awt.Color;
import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * A document: a group of scene items (nodes) and of sub-documents, loaded from and saved to one
 * file. It carries its name, title, dates, colour, display options and named properties.
 */
public class Document3 extends AbstractNode implements Archive, EvalContext, ActionHandler {

    /** Flag bits of {@link #hasFlag(int)}. */
    public static final int FLAG_OPEN = 0;
    public static final int FLAG_LOADED = 1;
    public static final int FLAG_LOCKED = 2;
    public static final int FLAG_HIDDEN = 3;
    public static final int FLAG_EXCLUDED = 4;
    public static final int FLAG_CHECKED = 5;
    public static final int FLAG_MARKED = 6;
    public static final int FLAG_DETACHED = 7;
    public static final int FLAG_CLOSED = 8;

    protected AppContext3 context;
    protected Document3 parent;
    private Campaign campaign;
    private final List<Document3> children = new ArrayList<>();
    private final List<Node7> nodes = new ArrayList<>();
    private final Map<String, Object> properties = new LinkedHashMap<>();

    private long id;
    private int kind;
    private int state;
    /**
     * The flag constants are bit numbers, not masks, so a new document starts open and loaded:
     * 1<<0 | 1<<1 = 3.
     */
    private int flags = 1 << FLAG_OPEN | 1 << FLAG_LOADED;
    private String name = "";
    private String title;
    private String tooltip;
    private String description = "";
    private String owner;
    private Color color = Color.LIGHT_GRAY;
    private Color baseColor;
    private Date created;
    private Date creationDate;
    private Date dataDate;
    private Date modified;
    private Date updated;
    private boolean dirty;
    private int revision;
    private boolean selected;
    private Object source;
    /** The document's own rotation (Euler angles x, y, z, radians) a timeline turns it by; none until set. */
    private final geom.DoubleVector3 rotation = new geom.DoubleVector3();
    /** Where the document as a whole is placed (its items are moved with it); identity until a timeline places it. */
    private geom.Matrix42 placement = Transforms.identity();
    private Path file;

    private Boolean showGrid;
    private Boolean showWalls;
    private Boolean showObjects;
    private Boolean outsideGrass;
    private Boolean showCullFaces;
    private boolean visibleIn3D = true;
    private boolean visibleInMap = true;
    private boolean autoloadEnabled = true;
    private PropertyBag propertyBag;
    private String checksum;
    private ElementBuilder builder;
    private Item4 sharedItem;
    private ModelListener2 shareState = ModelListener2.NONE;
    private boolean pickable = true;
    private boolean visibleInPov = true;
    private boolean visibleInTopView = true;
    private boolean deleted;

    public Document3(AppContext3 context) {
        this.context = context;
    }

    /** A document of the running application context. */
    public Document3() {
        // Uses the application's shared context instance.
        this(AppContext3.getInstance());
    }

    // ---- finding documents ----

    /** The document below root (root included) whose file is the given path, or null. */
    public static Document3 findByPath(Document3 root, Path path) {
        if (root == null || path == null) {
            return null;
        }
        // Both paths are made absolute and normalized, so relative and "x/../y" forms match.
        // normalize only rewrites the path text and does not resolve links.
        if (root.file != null && root.file.toAbsolutePath().normalize().equals(path.toAbsolutePath().normalize())) {
            return root;
        }
        for (Document3 child : root.children) {
            // The search is depth first and the first match wins.
            Document3 found = findByPath(child, path);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads a file with the loader of its format into a new document filed under the folder (a library folder);
     * null when the file could not be read (the reason is in the log).
     */
    public static Document3 load(Document3 folder, Path file) {
        // folder must not be null. The document is filed under it only when loading succeeded.
        Document3 document = new FileLoader(folder.getAppContext(), file.toFile()).load();
        if (document != null) {
            folder.addChild(document);
        }
        return document;
    }

    /** A document like the given one, stored at another path. */
    public static Document3 forPath(Document3 original, Path path) {
        Document3 copy = new Document3(original.context);
        copy.setCampaign(original.campaign);
        copy.kind = original.kind;
        // putAll copies only the map. The values themselves are shared with the original. Items,
        // sub-documents, id and flags are not carried over.
        copy.properties.putAll(original.properties);
        copy.color = original.color;
        copy.created = original.created;
        copy.file = path;
        Path fileName = path.getFileName();
        // A path without a file name part, such as a root, keeps the original's name.
        copy.name = fileName == null ? original.name : fileName.toString();
        copy.title = original.title;
        return copy;
    }

    // ---- content ----

    /** Adds an item to the document, which becomes the item's document. */
    public void add(Node7 node) {
        // An item already held (by equals) is skipped. Adding only sets dirty, so revision and
        // modified stay as they were.
        if (node != null && !nodes.contains(node)) {
            nodes.add(node);
            node.setDocument(this);
            dirty = true;
        }
    }

    public void addNode(Node7 node) {
        add(node);
    }

    /** Adds an item to the document and, with notify, marks the document changed. */
    public void attach(Node7 node, boolean notify) {
        add(node);
        if (notify) {
            touch();
        }
    }

    /**
     * Applies the given flags to the document and its items; a null flag is left as it is. A locked document
     * keeps its flags unless forced (read-only itself is always applied).
     */
    public void applySettings(Boolean readOnly, Boolean system, Boolean hidden, Boolean excluded, Boolean checked,
            boolean forced) {
        // Read-only is applied before the lock test. So readOnly=false in the same call unlocks
        // the document and lets the other flags through, and readOnly=true blocks them unless
        // forced. Only the FLAG_LOCKED bit is tested here, not the owner as isLocked does.
        if (readOnly != null) {
            setFlag(FLAG_LOCKED, readOnly);
        }
        if (forced || !hasFlag(FLAG_LOCKED)) {
            if (hidden != null) {
                setFlag(FLAG_HIDDEN, hidden);
            }
            if (excluded != null) {
                setFlag(FLAG_EXCLUDED, excluded);
            }
            if (checked != null) {
                setFlag(FLAG_CHECKED, checked);
            }
        }
        // Excluded and checked stay on the document and system goes only to the items. The list is
        // copied so an item's setter may change the document's items. The document is touched even
        // when every flag is null.
        for (Node7 node : new ArrayList<>(nodes)) {
            if (readOnly != null) {
                node.setReadOnly(readOnly, forced);
            }
            if (hidden != null) {
                // The loop works on a copy of the item list.
                node.setHidden(hidden, forced);
            }
            if (system != null) {
                node.setSystem(system, forced);
            }
        }
        touch();
    }

    /** Records the share state of the document (of its shared file); with notify the document counts as changed. */
    public void register(ModelListener2 state, boolean notify) {
        // null is stored as NONE, so getShareState never returns null.
        shareState = state == null ? ModelListener2.NONE : state;
        if (notify) {
            touch();
        }
    }

    public ModelListener2 getShareState() {
        return shareState;
    }

    /**
     * Records what sharing the document gave: its share state, the file it now stands in, and the name, period and year
     * it was shared under (kept as its properties "fileName", "period" and "year"; unset ones are cleared).
     */
    public void setResult(ModelListener2 state, String path, String fileName, String period, String year) {
        // A null path clears the document's file.
        setPath(path == null ? null : Path.of(path));
        setValue("fileName", fileName, false);
        setValue("period", period, false);
        setValue("year", year, false);
        register(state, true);
    }

    /** Records the share state of the document and the kind it is listed under (subscription, validation, ...). */
    public void setReportState(ModelListener2 state, ItemKind kind) {
        setKind(kind.getId());
        register(state, true);
    }

    /** Whether a pick in a view can take the document's items (see Archive.isPickable). */
    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    @Override
    public boolean isPickable() {
        // isSelectable already requires visibility, so an owned or locked document is never
        // pickable.
        return pickable && isVisible() && isSelectable();
    }

    /** The document library of the document's campaign, or null without a campaign. */
    public Library getLibrary() {
        return campaign != null ? campaign.getLibrary() : null;
    }

    /** The library's selected document (the opened one when nothing is selected and fallback is set), or null. */
    public Document3 getActiveItem(boolean fallback) {
        Campaign owner = getCampaign();
        return owner != null ? owner.getLibrary().getSelected(fallback) : null;
    }

    /** The library's default document (its root while nothing is opened), or null without a campaign. */
    public Document3 getDefaultItem() {
        Campaign owner = getCampaign();
        return owner != null ? owner.getLibrary().getDefaultDocument() : null;
    }

    /** The document the library files work into (the opened one), or null. */
    public Document3 getPrimary() {
        Campaign owner = getCampaign();
        return owner != null ? owner.getLibrary().getPrimary() : null;
    }

    public void addRule(Node7 rule) {
        add(rule);
    }

    public void addObject(Node7 object) {
        add(object);
    }

    public void remove(Node7 node) {
        // Only the list changes and dirty is set; there is no touch.
        if (nodes.remove(node)) {
            dirty = true;
        }
    }

    public void addChild(Document3 child) {
        // A document is listed under at most one parent: it is taken out of its old parent's
        // children first. It must not be an ancestor of this document, or the recursive walks
        // (getCount, visit, isReady) would never end.
        if (child != null && child != this && !children.contains(child)) {
            if (child.parent != null) {
                child.parent.children.remove(child);
            }
            child.parent = this;
            children.add(child);
            dirty = true;
        }
    }

    /** Adds a sub-document; with notify the document counts as changed. */
    public void addDocument(Document3 child, boolean notify) {
        addChild(child);
        if (notify) {
            touch();
        }
    }

    /** How many documents of the kind lie at or below this document. */
    public int countOf(ItemKind kind) {
        // A one-element array serves as the counter because a lambda cannot assign a local. This
        // document itself is counted too.
        int[] count = {0};
        visit(document -> {
            if (document.getKindId() == kind.getId()) {
                count[0]++;
            }
        });
        return count[0];
    }

    /** Moves the children and nodes of another document into this one. */
    public void appendDocument(Document3 other) {
        if (other == null || other == this) {
            return;
        }
        // Copies are walked because add and addChild change the lists. addChild also takes each
        // child out of other.children itself.
        for (Node7 node : new ArrayList<>(other.nodes)) {
            add(node);
        }
        for (Document3 child : new ArrayList<>(other.children)) {
            addChild(child);
        }
        // Clearing also drops any entry the loops skipped, such as an item this document already
        // held.
        other.nodes.clear();
        other.children.clear();
    }

    public Document3 getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public geom.DoubleVector3 getRotation() {
        // A copy is returned, so changing it does not turn the document.
        return new geom.DoubleVector3(rotation);
    }

    /** The document's placement as a transform (its model matrix). */
    public Transform getModel() {
        return new Transform(getPlacement());
    }

    public geom.Matrix42 getPlacement() {
        // A copy is returned, so changing it does not move the document; use setPlacement.
        return new geom.Matrix42(placement);
    }

    /**
     * Places the document as a whole: every item in it and below it is moved from the old placement to the new one;
     * with notify the document is marked changed.
     */
    public void setPlacement(geom.Matrix4 newPlacement, boolean notify) {
        // The move is new placement times the inverse of the old one, so it must be computed
        // before the placement field is replaced; in the other order it would be the identity.
        // Example: old placement translates by (1,0,0) and new by (3,0,0), so the move translates
        // by (2,0,0) and an item whose transform puts it at x=5 ends at x=7. The old placement
        // must be invertible.
        geom.Matrix42 move = Transforms.multiply(new geom.Matrix42(newPlacement), Transforms.invert(placement));
        for (Node7 node : getLeaves()) {
            // The move is multiplied on the left, so it acts after each item's own transform.
            // Items of sub-documents move too, but the sub-documents' own placements are left as
            // they are.
            node.setTransform(Transforms.multiply(move, node.getLocalTransform()));
        }
        placement = new geom.Matrix42(newPlacement);
        if (notify) {
            touch();
        }
    }

    /** The nodes held directly by this document. */
    public List<Node7> getChildNodes() {
        // The view is read-only but follows later changes to the items.
        return Collections.unmodifiableList(nodes);
    }

    /** The nodes held by this document and all documents below it. */
    public List<Node7> getLeaves() {
        List<Node7> leaves = new ArrayList<>();
        // The document's own items come first, then each sub-document's, depth first.
        forEachNode(leaves::add);
        return leaves;
    }

    /** The number of nodes held by this document and all documents below it. */
    public int getCount() {
        int count = nodes.size();
        for (Document3 child : children) {
            count += child.getCount();
        }
        return count;
    }

    /** The box that holds every node of the document and of the documents below it. */
    public BoundingBox2 getBounds() {
        BoundingBox2 box = new BoundingBox2();
        forEachNode(node -> box.include(node.getBounds()));
        return box;
    }

    public boolean isContainer() {
        return true;
    }

    public boolean isGroup() {
        return !children.isEmpty();
    }

    /** Whether the document holds neither documents nor nodes. */
    @Override
    public boolean isLeaf() {
        return children.isEmpty() && nodes.isEmpty();
    }

    /** Runs the action on each node held directly. */
    public void forEach(Consumer<Node7> action) {
        // The action runs on a copy, so it may add or remove items.
        for (Node7 node : new ArrayList<>(nodes)) {
            action.accept(node);
        }
    }

    /** Runs the action on each node of this document and of all documents below it. */
    public void forEachNode(Consumer<Node7> action) {
        forEach(action);
        for (Document3 child : new ArrayList<>(children)) {
            child.forEachNode(action);
        }
    }

    /** Runs the action on each node that can be picked and edited in the 3D view. */
    public void forEachHandle(Consumer<Node7> action) {
        forEachNode(node -> {
            // Only the item's own visibility is checked, not the document's.
            if (node.isVisible()) {
                action.accept(node);
            }
        });
    }

    /** Runs the action on each direct sub-document. */
    public void forEachChild(Consumer<Document3> action) {
        for (Document3 child : new ArrayList<>(children)) {
            action.accept(child);
        }
    }

    /** Runs the action on each document below this one, depth first. */
    public void forEachDocument(Consumer<Document3> action) {
        // This document itself is not passed; each child comes before its own children.
        for (Document3 child : new ArrayList<>(children)) {
            action.accept(child);
            child.forEachDocument(action);
        }
    }

    /** Runs the action on this document and each document below it. */
    public void visit(Consumer<Document3> action) {
        action.accept(this);
        forEachDocument(action);
    }

    public void visitAll(Consumer<Document3> action) {
        visit(action);
    }

    // ---- identity and texts ----

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNumber() {
        return id;
    }

    public int getNodeId() {
        // The narrowing cast keeps the low 32 bits, so an id of 2^32 + 5 gives 5.
        return (int) id;
    }

    public int getKind() {
        return kind;
    }

    public int getKindId() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name, boolean notify) {
        // null is stored as "" so getName never returns null.
        this.name = name == null ? "" : name;
        if (notify) {
            touch();
        }
    }

    public String getLabel() {
        // An empty title counts as none.
        return title != null && !title.isEmpty() ? title : name;
    }

    public void setTitle(String title, boolean notify) {
        this.title = title;
        if (notify) {
            touch();
        }
    }

    public void setTooltip(String tooltip, boolean notify) {
        this.tooltip = tooltip;
        if (notify) {
            touch();
        }
    }

    public String getTooltip() {
        return tooltip;
    }

    /** The source of the document's changes (its location), with the import's comment; an empty one until set. */
    private ChangeSource changeSource = new ChangeSource();

    public void setChangeSource(ChangeSource changeSource, boolean notify) {
        this.changeSource = changeSource;
        if (notify) {
            touch();
        }
    }

    @Override
    protected ChangeSource getProperties() {
        return changeSource;
    }

    public String getDisplayText() {
        return getLabel();
    }

    public String getTextValue() {
        return getLabel();
    }

    public String getDescriptionText() {
        // A tooltip, even an empty one, takes the place of the description.
        return tooltip != null ? tooltip : description;
    }

    public String getTypeName() {
        return getClass().getSimpleName();
    }

    /** The number of documents above this one. */
    public int getDepth() {
        int depth = 0;
        for (Document3 d = parent; d != null; d = d.parent) {
            depth++;
        }
        return depth;
    }

    public boolean isSelectable() {
        return isVisible() && !isLocked();
    }

    public Object getMetadata(String key) {
        return properties.get(key);
    }

    /** The document's named properties (a copy), as read by TreeNode.getMetadata/getMetadataText. */
    public MetadataStorage getMetadataStore() {
        MetadataStorage store = new MetadataStorage();
        store.putAll(properties);
        return store;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /** The candidates (scan stations) of the document's campaign, or null when it has none. */
    public java.util.Set<Candidate> getCandidates() {
        Campaign owner = getCampaign();
        Context3 context = owner != null ? owner.getContext() : null;
        return context != null ? context.getCandidates() : null;
    }

    public Campaign getCampaign() {
        // A document without its own campaign takes the nearest ancestor's. Its own campaign
        // always wins.
        if (campaign == null && parent != null) {
            return parent.getCampaign();
        }
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
        // This class's own context field (the AppContext3) hides the one AbstractNode holds.
        // super.context is the inherited one, set here so the node tree sees the campaign.
        super.context = campaign;
    }

    /** The campaign of the document: the context an {@link AbstractNode} holds (see {@link #getAppContext()}). */
    @Override
    public Campaign getContext() {
        return getCampaign();
    }

    /** The application context the document is shown in. */
    public AppContext3 getAppContext() {
        return context;
    }

    // ---- file ----

    public Path getPath() {
        return file;
    }

    public void setPath(Path file) {
        this.file = file;
    }

    public File getFile() {
        return file == null ? null : file.toFile();
    }

    public String getFileName() {
        // getFileName is null for a root path; the document's name is used then.
        if (file != null && file.getFileName() != null) {
            return file.getFileName().toString();
        }
        return name;
    }

    public URI getUri() {
        return file == null ? null : file.toUri();
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public Object getSourceObject() {
        return source;
    }

    /** The stored file item this document was read from (ModelLoader keeps the CAD file's bytes in it), or null. */
    public Item4 getSource() {
        return source instanceof Item4 ? (Item4) source : null;
    }

    /**
     * Writes the document's own data (not its sub-documents and nodes) as a header that
     * {@link EntryReader#readHeader} reads back: its name, title, id and kind, then its named properties of plain types.
     */
    public void write(Exporter2 exporter) {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("name", name);
        if (title != null) {
            header.put("title", title);
        }
        header.put("id", id);
        header.put("kind", kind);
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            Object value = e.getValue();
            if (value instanceof String || value instanceof Integer || value instanceof Long || value instanceof Double
                    || value instanceof Boolean) {
                // The header is built with putIfAbsent after the fixed keys. So a property named
                // name, title, id or kind never replaces them. Properties of other types are left
                // out of the header.
                header.putIfAbsent(e.getKey(), value);
            }
        }
        java.io.DataOutputStream out = exporter.getOutput();
        try {
            // Layout: an int count, then for each entry a writeUTF key, one type letter and the
            // value. The letters follow JVM type descriptors (J for long, Z for boolean). The
            // LinkedHashMap keeps the order: name, title, id, kind, then properties in insertion
            // order.
            out.writeInt(header.size());
            for (Map.Entry<String, Object> e : header.entrySet()) {
                out.writeUTF(e.getKey());
                Object value = e.getValue();
                if (value instanceof Integer i) {
                    out.writeByte('I');
                    out.writeInt(i);
                } else if (value instanceof Long l) {
                    out.writeByte('J');
                    out.writeLong(l);
                } else if (value instanceof Double d) {
                    out.writeByte('D');
                    out.writeDouble(d);
                } else if (value instanceof Boolean b) {
                    out.writeByte('Z');
                    out.writeBoolean(b);
                } else {
                    out.writeByte('S');
                    out.writeUTF(String.valueOf(value));
                }
            }
        } catch (java.io.IOException e) {
            // A failed write, including writeUTF refusing text longer than 65535 encoded bytes, is
            // only logged. The caller is not told.
            Log.logger.error("can't write " + name + ": " + e.getMessage());
        }
    }

    // ---- properties ----

    public void setProperty(String key, String value, boolean notify) {
        setValue(key, value, notify);
    }

    /** A named value of any type, kept with the document's other properties (the node tree's form). */
    @Override
    public void setProperty(String key, Object value, boolean notify) {
        setValue(key, value, notify);
    }

    /** A named property; the fall-back names are tried in turn when it is unset. */
    @Override
    public Object getProperty(String name, String... fallbacks) {
        Object value = properties.get(name);
        // The fall-backs are tried in order and the first non-null value wins. A null array is
        // allowed.
        for (int i = 0; value == null && fallbacks != null && i < fallbacks.length; i++) {
            value = properties.get(fallbacks[i]);
        }
        return value;
    }

    /** Sets a keyed property (under the key's name); null clears it, as the file list and the page panel do with their marks. */
    public void setProperty(PropertyKey key, Object value) {
        setValue(key.name(), value, false);
    }

    public void setValue(String key, Object value, boolean notify) {
        // A null value removes the key, so the map holds no null values. dirty is set even when
        // nothing changed.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
        dirty = true;
        if (notify) {
            touch();
        }
    }

    /** A property as text; empty when it is unset. */
    public String getValue(String key) {
        Object value = properties.get(key);
        return value == null ? "" : value.toString();
    }

    public Object b(String key) {
        return properties.get(key);
    }

    /** The document as a row of the records table: its properties by name. */
    public Settings3 toRecord() {
        Settings3 record = new Settings3();
        properties.forEach(record::put);
        return record;
    }

    /** A document made from a row of the records table: the row's values become its properties. */
    public static Document3 fromRecord(Settings3 record) {
        Document3 document = new Document3(AppContext3.getInstance());
        for (Map.Entry<Object, Object> e : record.entries()) {
            // Keys become text. Null values are dropped, as setValue removes them.
            document.setProperty(String.valueOf(e.getKey()), e.getValue(), false);
        }
        return document;
    }

    public String readAttribute(String key) {
        return getValue(key);
    }

    public String readAttributeText(String key) {
        Object value = properties.get(key);
        if (value instanceof Date date) {
            return DateUtils.formatDateWith(date, "yyyy-MM-dd HH:mm");
        }
        return value == null ? "" : value.toString();
    }

    // ---- dates ----

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setDataDate(Date dataDate) {
        this.dataDate = dataDate;
    }

    public Date getDataDate() {
        return dataDate;
    }

    public void setModified(Date modified, boolean notify) {
        this.modified = modified;
        if (notify) {
            touch();
        }
    }

    public Date getModified() {
        return modified;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Date getUpdated() {
        return updated;
    }

    // ---- look ----

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /** Sets the colour that the items of the document take unless they have their own. */
    public void setBaseColor(Color baseColor) {
        this.baseColor = baseColor;
        // A null base colour leaves the current colour unchanged.
        if (baseColor != null) {
            this.color = baseColor;
        }
    }

    public Color getBaseColor() {
        return baseColor;
    }

    public void setDisplayOptions(Boolean showGrid, Boolean showWalls, Boolean showObjects, Boolean outsideGrass,
                                  Boolean showCullFaces, boolean refresh) {
        this.showGrid = showGrid;
        this.showWalls = showWalls;
        this.showObjects = showObjects;
        this.outsideGrass = outsideGrass;
        this.showCullFaces = showCullFaces;
        if (refresh) {
            refresh();
        }
    }

    public Boolean getShowGrid() {
        return showGrid;
    }

    public Boolean getShowWalls() {
        return showWalls;
    }

    public Boolean getShowObjects() {
        return showObjects;
    }

    public Boolean getOutsideGrass() {
        return outsideGrass;
    }

    public Boolean getShowCullFaces() {
        return showCullFaces;
    }

    public boolean isVisibleIn3D() {
        return visibleIn3D && isVisible();
    }

    public boolean isVisibleInMap() {
        return visibleInMap && isVisible();
    }

    /** Switches the document on or off in the 3D view (DRAWN_IN_3D) or the map (DRAWN_IN_MAP); with notify it counts as changed. */
    public void setDrawMode(DrawMode mode, boolean value, boolean notify) {
        // Any other mode returns before the touch, so nothing is marked changed.
        if (mode == DrawMode.DRAWN_IN_3D)
            visibleIn3D = value;
        else if (mode == DrawMode.DRAWN_IN_MAP)
            visibleInMap = value;
        else
            return;
        if (notify) {
            touch();
        }
    }

    /** Shown in the view: the 3D view and the map each have their own switch (setDrawMode DRAWN_IN_3D / DRAWN_IN_MAP). */
    @Override
    public boolean isVisibleIn(CaptureSource view) {
        // The specific views are checked first; any other view uses the hidden flag alone.
        if (view instanceof SceneView)
            return isVisibleIn3D();
        if (view instanceof WindowCaptureSource)
            return isVisibleInMap();
        return isVisible();
    }

    public boolean isAutoloadEnabled() {
        return autoloadEnabled;
    }

    // ---- state ----

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean hasFlag(int flag) {
        return (flags & (1 << flag)) != 0;
    }

    public void setFlag(int flag, boolean on) {
        // flag should be 0 to 31. Java masks an int shift count to five bits, so 32 would act as
        // 0.
        flags = on ? flags | (1 << flag) : flags & ~(1 << flag);
    }

    public boolean isOpen() {
        // The closed bit wins over the open bit.
        return hasFlag(FLAG_OPEN) && !hasFlag(FLAG_CLOSED);
    }

    public boolean isClosed() {
        return hasFlag(FLAG_CLOSED);
    }

    public boolean isLoaded() {
        return hasFlag(FLAG_LOADED);
    }

    public boolean isLocked() {
        // An owner locks the document as well as the locked flag does.
        return hasFlag(FLAG_LOCKED) || owner != null;
    }

    public boolean isVisible() {
        return !hasFlag(FLAG_HIDDEN);
    }

    @Override
    public void setHighlighted(boolean hidden) {
        setFlag(FLAG_HIDDEN, hidden);
    }

    public boolean isExcluded() {
        return hasFlag(FLAG_EXCLUDED);
    }

    public boolean isChecked() {
        return hasFlag(FLAG_CHECKED);
    }

    public boolean isMarked() {
        return hasFlag(FLAG_MARKED);
    }

    public boolean isDetached() {
        // A document with no parent and no campaign of its own counts as detached even without the
        // flag.
        return hasFlag(FLAG_DETACHED) || (parent == null && campaign == null);
    }

    /** A document is ready once it and all below it are loaded. */
    public boolean isReady() {
        // A sub-document that is not loaded keeps every document above it from being ready.
        if (!isLoaded()) {
            return false;
        }
        for (Document3 child : children) {
            if (!child.isReady()) {
                return false;
            }
        }
        return true;
    }

    /** The document's menu in the project tree: that of a selection of this one document ({@link ContextMenuProvider}). */
    @Override
    public java.util.Collection<MenuEntry> getItems(MenuContext context) {
        return new ContextMenuProvider(List.of(this)).getItems(context);
    }

    /** A document still loading (it or a document below it is not ready yet). */
    public boolean isBusy() {
        return !isReady();
    }

    /** Permission bits of {@link #hasPermission}: reading, writing, and moving items into or out of the document. */
    public static final int PERMISSION_READ = 1, PERMISSION_WRITE = 2, PERMISSION_MOVE = 4;

    /** Whether the document grants all the given permission bits: a read-only document grants reading only. */
    public boolean hasPermission(int permission) {
        int granted = isReadOnly() ? PERMISSION_READ : PERMISSION_READ | PERMISSION_WRITE | PERMISSION_MOVE;
        // Every asked bit must be granted. Example: READ|WRITE (3) on a read-only document gives 1
        // & 3 = 1, not 3, so false. Asking for 0 is always true.
        return (granted & permission) == permission;
    }

    /** How many times the document was marked changed ({@link #touch()}): a change made since shows as another number. */
    public int getRevision() {
        return revision;
    }

    /** The operations that change what the document holds. */
    public DocumentOperations getOperations() {
        return new DocumentOperations(this);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected, boolean notify) {
        this.selected = selected;
        if (notify) {
            updateDisplay();
        }
    }

    /** Marks the document changed now. */
    public void touch() {
        modified = new Date();
        dirty = true;
        // revision only grows, so two equal readings mean no touch in between.
        revision++;
    }

    /** Brings the document up to date after its content changed. */
    public void refresh() {
        // refresh clears dirty but leaves revision and modified as they are.
        dirty = false;
        updated = new Date();
    }

    /** Brings the listed documents of this tree up to date. */
    public void refresh(List<?> documents) {
        refresh(documents, Integer.MAX_VALUE);
    }

    /** Brings the listed documents of this tree up to date, those at most level below its top. */
    public void refresh(List<?> documents, int level) {
        for (Object o : documents) {
            // getDepth counts from the root of the whole tree, not from this document, so level is
            // an absolute depth. Entries that are not documents, or that lie outside this tree,
            // are skipped.
            if (o instanceof Document3 d && d.getDepth() <= level && d.isIn(this)) {
                d.refresh();
            }
        }
    }

    private boolean isIn(Document3 tree) {
        for (Document3 d = this; d != null; d = d.parent) {
            if (d == tree) {
                return true;
            }
        }
        return false;
    }

    public void updateDisplay() {
        if (context != null) {
            context.refresh();
        }
    }

    /** Adds the number of nodes of this document to the done count of a progress of the given total. */
    public void updateProgress(AtomicLong done, int total) {
        long now = done.addAndGet(getCount());
        // Progress is a percentage clamped to 100. The multiplication is done in long so large
        // counts do not overflow. Example: done reaching 30 of a total of 120 gives 25. A total of
        // 0 or less gives 100. This sets dirty but does not touch.
        setValue("progress", total <= 0 ? 100 : (int) Math.min(100, now * 100 / total), false);
    }

    /** Every item under an element: the nodes of a document and of all documents below it, a node alone. */
    public static List<Node7> listNodes(Archive root) {
        List<Node7> list = new ArrayList<>();
        if (root instanceof Document3 document) {
            document.forEachNode(list::add);
        } else if (root instanceof Node7 node) {
            list.add(node);
        }
        return list;
    }

    /**
     * The text put before an element's name in a report: with full references (fr), the labels of the
     * documents that hold the element, from the top, each followed by a slash; else nothing.
     */
    public String getPrefix(Archive element, boolean fr) {
        if (!fr) {
            return "";
        }
        StringBuilder prefix = new StringBuilder();
        // The element's own label is not part of the prefix. Example: an item in document B under
        // A gives "A/B/".
        Archive holder = element instanceof Document3 document ? document.getParent()
                : element instanceof Node7 node ? node.getParent() : null;
        while (holder instanceof Document3 document) {
            prefix.insert(0, document.getLabel() + "/");
            holder = document.getParent();
        }
        return prefix.toString();
    }

    /** The builder that made the document's tree (null for a document made otherwise). */
    public ElementBuilder getBuilder() {
        return builder;
    }

    /** The top builder of the tree the document's builder is in (the document's own builder at the top), or null. */
    public ElementBuilder getRoot() {
        ElementBuilder root = builder;
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    public ElementBuilder getElementBuilder() {
        return getBuilder();
    }

    /** The group new groups of a worker are made under: the document's own builder. */
    public ElementBuilder getRootGroup() {
        return getElementBuilder();
    }

    public void setBuilder(ElementBuilder builder) {
        this.builder = builder;
    }

    public String getDisplayName() {
        return getLabel();
    }

    public String getDescription() {
        return description;
    }

    public Date getCreatedDate() {
        return created;
    }

    public Date getUpdatedDate() {
        return updated;
    }

    @Override
    public Date getModifiedDate() {
        return modified;
    }

    /** Whether the document holds no items and no sub-documents. */
    public boolean isEmpty() {
        return nodes.isEmpty() && children.isEmpty();
    }

    /** Whether a list of the document's items can be assembled (its actions' list-assembly item): it holds some. */
    public boolean supportsListAssembly() {
        // getCount includes items of sub-documents.
        return getCount() > 0;
    }

    /**
     * NAME is the document's name and COMMENT its description; the list-assembly list as
     * {@link #setProperty(PropertyKey, Object)} keeps it (empty until one is set).
     */
    @Override
    public Object getFeatureValue(PropertyKey key) {
        if (key == CommonProperty.NAME) {
            return name;
        }
        if (key == CommonProperty.COMMENT) {
            return description;
        }
        if (key == ActionKind.LIST_ASSEMBLY) {
            Object list = properties.get(key.name());
            // When unset, a new empty list is returned each time and not stored. Changes to it are
            // kept only once it is set with setProperty.
            return list != null ? list : new IndexedArrayList<>();
        }
        return super.getFeatureValue(key);
    }

    @Override
    public boolean setFeatureValue(PropertyKey key, Object value, boolean undo) {
        // The superclass must accept the value first. A new name touches the document, while a new
        // comment only replaces the description.
        if (!super.setFeatureValue(key, value, undo)) {
            return false;
        }
        if (key == CommonProperty.NAME) {
            setName(Objects.toString(value, ""), true);
        } else if (key == CommonProperty.COMMENT) {
            description = Objects.toString(value, "");
        }
        return true;
    }

    /** A document in the recycle bin, kept until it is emptied. */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** A document that may not be changed: locked, or its campaign is read-only. */
    public boolean isReadOnly() {
        // && binds tighter than ||, so the campaign is only asked when the document is not locked.
        return isLocked() || campaign != null && campaign.getAccess() == EditMode.READ_ONLY;
    }

    /** A document owned by another user (see isLocked). */
    public boolean isProtected() {
        return owner != null;
    }

    /** Whether the document may be shared: it is a document of a campaign that nobody else holds. */
    public boolean isShareable() {
        return campaign != null && !isProtected();
    }

    public void setLoaded(boolean loaded) {
        setFlag(FLAG_LOADED, loaded);
    }

    /** Shows or hides the document, its items and the documents below it in the 3D view; with refresh, the views are redrawn. */
    public void set3DVisible(boolean visible, boolean refresh) {
        visibleIn3D = visible;
        // Items and sub-documents each get the same value, so the whole branch follows.
        forEach(node -> node.set3DVisible(visible, refresh));
        forEachChild(child -> child.set3DVisible(visible, refresh));
        if (refresh) {
            updateDisplay();
        }
    }

    /** Shows or hides the document in the panorama view; with refresh, the views are redrawn. */
    public void setPovVisible(boolean visible, boolean refresh) {
        visibleInPov = visible;
        if (refresh) {
            updateDisplay();
        }
    }

    public boolean isPovVisible() {
        return visibleInPov;
    }

    /** Shows or hides the document in the top (map) view; with refresh, the views are redrawn. */
    public void setTopViewVisible(boolean visible, boolean refresh) {
        visibleInTopView = visible;
        if (refresh) {
            updateDisplay();
        }
    }

    public boolean isTopViewVisible() {
        return visibleInTopView;
    }

    public void setAttribute(String key, Object value, boolean persistent) {
        setMeta(key, value, persistent);
    }

    public void setAttribute(String key, long value, boolean persistent) {
        setMeta(key, value, persistent);
    }

    public void fireChange(ChangeKind kind, boolean deep) {
        fireChange(kind, deep, Scope.NONE);
    }

    public void markChanged(ChangeKind kind, boolean deep, Scope scope) {
        fireChange(kind, deep, scope);
    }

    /** The shared item (file of the campaign's shared list) the document was read from, or null. */
    public Item4 getType() {
        return sharedItem;
    }

    public void setType(Item4 item) {
        this.sharedItem = item;
    }

    /** The free-form properties of the document, made on first use. */
    public synchronized PropertyBag getPropertyBag() {
        // synchronized so that concurrent first calls create one bag, not two.
        if (propertyBag == null) {
            propertyBag = new PropertyBag();
        }
        return propertyBag;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Sets a metadata value of the document; a persistent one marks the document changed (so that it is
     * saved), a transient one does not.
     */
    public void setMeta(String key, Object value, boolean persistent) {
        // setValue always sets dirty, so the earlier value is saved here and restored for a
        // transient value. That way a transient value never makes the document look unsaved.
        boolean wasDirty = dirty;
        setValue(key, value, false);
        if (persistent) {
            touch();
        } else {
            dirty = wasDirty;
        }
    }

    public void setMeta(String key, long value, boolean persistent) {
        setMeta(key, (Object) value, persistent);
    }

    /**
     * Tells that the document changed: it is marked changed, with deep its sub-documents too, and a global
     * change refreshes the views of its context.
     */
    public void fireChange(ChangeKind kind, boolean deep, Scope scope) {
        touch();
        if (deep) {
            for (Document3 child : new ArrayList<>(children)) {
                // Children are told with Scope.NONE, so the display is refreshed at most once, by
                // the document first called, even for a global change.
                child.fireChange(kind, true, Scope.NONE);
            }
        }
        if (scope == Scope.globally) {
            updateDisplay();
        }
    }

    /** The time of the document's last change in milliseconds (0 when it was never changed). */
    public long getStamp() {
        // 0 stands for a document never modified.
        return modified != null ? modified.getTime() : 0L;
    }

    /** The stamp of the document (see getStamp), as its shared-file entry keeps it. */
    public long getSize() {
        return getStamp();
    }

    public Date getCreatedTime() {
        return getCreated();
    }

    public Document3 getParentDocument() {
        return parent;
    }

    /** The item list of the campaign the document belongs to, or null when it has none. */
    public ItemList2 getItemList() {
        return ItemList2.of(getCampaign());
    }

    /** The group of the kind that is this document or holds it, or null when it lies in none. */
    public Document3 findKind(ItemKind kind) {
        for (Document3 document = this; document != null; document = document.getParent()) {
            if (kind.matches(document)) {
                return document;
            }
        }
        return null;
    }

    /** The document that holds this one, or null. */
    public Document3 getParent() {
        return parent;
    }

    /** Whether the node is a top-level node of its tree: a child of the tree's root (walks up from a node stop there). */
    public static boolean isTopLevel(AbstractNode node) {
        AbstractNode parent = node == null ? null : node.getParent();
        // A node whose parent is null is the root itself, not top-level.
        return parent != null && parent.getParent() == null;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    // ---- the node tree (AbstractNode) ----

    /** Hidden in the node tree's sense: the document's own hidden flag. */
    @Override
    public boolean isHidden() {
        return !isVisible();
    }

    /** Shows or hides the document; markModified marks it changed. */
    @Override
    public void setVisible(boolean visible, boolean markModified) {
        setFlag(FLAG_HIDDEN, !visible);
        if (markModified) {
            touch();
        }
    }

    /** Nodes other than the document itself may be linked to it. */
    @Override
    public boolean canLink(AbstractNode node) {
        return node != null && node != this;
    }

    /** Selects (button set) or deselects the document; record is kept for the callers' undo. */
    @Override
    public void setState(boolean button, boolean record) {
        setSelected(button, true);
    }

    /** A node moving away from this document: it is taken out of its items or sub-documents. */
    @Override
    protected boolean canAttachChild(AbstractNode o) {
        if (o instanceof Node7) {
            remove((Node7) o);
            return true;
        }
        // Only a direct sub-document of this one is taken; anything else gives false.
        if (o instanceof Document3 && ((Document3) o).parent == this) {
            children.remove(o);
            ((Document3) o).parent = null;
            dirty = true;
            return true;
        }
        return false;
    }

    /** A node moving under this document: an item is added to it, a document becomes a sub-document. */
    @Override
    protected boolean canRemoveChild(AbstractNode o) {
        if (o instanceof Node7) {
            ((Node7) o).setParentNode(this, true, false);
            attach((Node7) o, true);
            return true;
        }
        if (o instanceof Document3 && o != this) {
            addChild((Document3) o);
            return true;
        }
        return false;
    }
    // ---- scene files ----

    /**
     * Reads the header of one entry of a scene file's tree (its id, parent id, name and options), in the form
     * {@link EntryReader#readHeader} reads.
     *
     * @param description the name of the file read, for the message when the header can't be read
     * @param author      the author the file names, for that message
     * @return the entry's values by key, or null when they can't be read
     */
    public static Settings3 readEntryHeader(CountingDataInput in, String description, String author) {
        Settings3 header = EntryReader.readHeader(in, null);
        if (header == null) {
            // The byte position tells where in the file the header could not be read.
            Log.logger.error("can't read an entry of " + description + (author != null ? " (" + author + ")" : "")
                    + " at byte " + in.getPosition());
        }
        return header;
    }

    /**
     * Reads the entries of a scene file that holds one document (after its header and type lines) until the input
     * runs out: each entry is read and placed as {@link SceneLoader#processEntry} does it, into the builder's
     * document (or handed to the campaign's exporter when the model is read into another scene). The document the
     * options name, the root entry's text, the colour and the format-prefix flag are not used: the builder already
     * carries them.
     *
     * @param sceneName the name the builder's document takes, null: it keeps its own
     * @param sink      the builder whose document the entries go into
     * @param entries   counts the entries for the progress report
     * @return the builder's document; null when there is no builder
     */
    public static Document3 readDocument(CountingDataInput in, String description, String author, Document3 document,
            String sceneName, String text, Color color, ElementBuilder sink, boolean embedded, boolean standalone,
            boolean formatPrefix, Path unzip, geom.Matrix4 transform, Format2 format, File outputFolder,
            Map<String, List<ZipEntryPath>> files, ParserSettings2 handler, BiConsumer<Long, Long> progressListener,
            long[] timings, Settings3 sceneData, AtomicInteger processed, AtomicInteger skipped, Collector entries)
            throws java.io.IOException {
        // handler must not be null when there is no target document.
        Document3 target = sink != null ? sink.getDocument() : null;
        if (target == null) {
            handler.error("no document to read " + description + " into");
            return null;
        }
        if (sceneName != null) {
            // The new name does not mark the document changed.
            target.setName(sceneName, false);
        }
        Campaign campaign = target.getCampaign();
        while (in.available() > 0) {
            // An entry is counted before it is read, so an entry that stops the loop is counted
            // too.
            entries.increment();
            long done = in.getPosition();
            if (progressListener != null) {
                // The total is what has been read plus what the input still has.
                progressListener.accept(done, done + in.available());
            }
            Node7 entry = SceneLoader.processEntry(in, description, author, unzip, transform, format, outputFolder, files,
                    embedded, standalone, sink, campaign, null, null, null, handler, timings, sceneData, processed, skipped);
            // A null entry ends reading even when input remains.
            if (entry == null) {
                break;
            }
        }
        return target;
    }
}
