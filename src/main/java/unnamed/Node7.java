package unnamed;

import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Matrix42;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Transform3D;

/**
 * Base class of the items of a scene (shapes, groups, measurements, imported parts) that a
 * campaign holds. It carries the item's name, id, colour, flags, state, metadata and the
 * document that holds it; subclasses give the geometry.
 */
public abstract class Node7 extends AbstractNode implements Archive, EntityFilter, EvalContext, ClipSubject, ActionHandler, TreeElement, PropertyOwner {

    /** The transform of an item that is not moved. */
    public static final Transform3D IDENTITY_TRANSFORM = new Transform3D();

    /** Draws the helper geometry of the items (debugging). */
    public static boolean debugDraw = false;

    /** Whether items are shown at all. */
    public static boolean enabled = true;

    private static boolean flag;

    /**
     * The array is indexed by type id; id 0, the base getTypeId, is "Item".
     */
    private static final String[] TYPE_NAMES = {
            "Item", "Point", "Line", "Polygon", "Box", "Sphere", "Cylinder", "Cone", "Mesh", "Group",
            "Cloud", "Elbow", "Label", "Image", "Route"};

    /** State bits of {@link #hasState(byte)}. */
    public static final byte STATE_VISIBLE = 0;
    /**
     * These are bit positions, not masks: hasState and setState shift 1 by them. setFlag(long,
     * boolean) takes a mask instead, so STATE_LOCKED there is 1 << 2 = 4.
     */
    public static final byte STATE_SELECTED = 1;
    public static final byte STATE_LOCKED = 2;
    public static final byte STATE_MARKED = 3;
    public static final byte STATE_READY = 4;
    public static final byte STATE_CHECKED = 5;
    public static final byte STATE_BOUND = 6;
    public static final byte STATE_RESOLVED = 7;

    /**
     * The counter is shared by all items and never reset, so the first id is 1. setId can still
     * give any value.
     */
    private static long lastId = 0;

    protected AppContext3 context;
    protected Campaign campaign;
    protected Document3 document;

    private long id;
    private String name = "";
    private String text;
    private String key;
    private String styleName;
    private String description = "";
    private Color color = Color.WHITE;
    private float alpha = 1.0F;
    /**
     * A new item has only the visible bit set.
     */
    private int state = 1 << STATE_VISIBLE;
    private int weight = 1;
    private int index = -1;
    private boolean flagA;
    private boolean flagB;
    private boolean boundsValid;
    private boolean settingsValid = true;
    private boolean finished;
    private Date created;
    private Date modified;
    private Date timestamp;
    /**
     * Insertion order is kept, so toLines, getColumnHeaders, writeTableRow and writeTo all list
     * the metadata in the same order.
     */
    private final Map<String, Object> metadata = new LinkedHashMap<>();
    private Node7 link;
    /** The item this one was made from (the source its geometry refers to); null until set. */
    private Node7 sourceRef;
    /** The depth set with setDepth; null: counted from the document chain. */
    private Integer fixedDepth;
    /** The user who owns the item. */
    private String owner;
    private int selectedVertex = -1;
    private int highlightedVertex = -1;
    /** Whether the item shows in the panorama, the top view and the 3D view (the context menu's show/hide/isolate). */
    private boolean visibleInPov = true;
    private boolean visibleInTopView = true;
    private boolean visibleIn3D = true;
    private boolean appearanceDirty;
    private boolean dragging;
    private boolean system;
    private Matrix42 localTransform = new Matrix42();
    /** the id of the scene-file entry (the layer node, SceneLoader) the item was read under; Integer.MIN_VALUE: none */
    private long groupId = Integer.MIN_VALUE;

    protected Node7(AppContext3 context, Campaign campaign) {
        super(campaign);
        this.context = context;
        this.campaign = campaign;
        // Every constructor, including the no-argument one, takes a fresh id here.
        this.id = nextId();
        this.created = new Date();
    }

    /**
     * This is synchronized so items made on different threads never get the same id.
     */
    private static synchronized long nextId() {
        return ++lastId;
    }

    // ---- static helpers ----

    public static boolean getFlag() {
        return flag;
    }

    public static void setFlag(boolean value) {
        flag = value;
    }

    /** The display name of an item type id. */
    public static String typeName(int type) {
        // typeName(3) is "Polygon". typeName(20) and negative ids give "Item " followed by the
        // number.
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "Item " + type;
    }

    public static String getTypeName(Integer type) {
        // A null type reads as 0, "Item".
        return typeName(type == null ? 0 : type);
    }

    /** The name an item takes when it has none: its number among the unnamed ones. */
    public static String defaultName(int count) {
        return "Item " + count;
    }

    // ---- identity ----

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        setName(name, true);
    }

    public void setName(String name, boolean notify) {
        // Null is stored as "", so getName never returns null.
        this.name = name == null ? "" : name;
        if (notify) {
            touch();
        }
    }

    /** Gives the item another name; false when it already has it. */
    public boolean rename(String name, boolean notify) {
        // Null is compared as "", so rename(null) on an item without a name returns false and
        // marks nothing.
        if (Objects.equals(this.name, name == null ? "" : name)) {
            return false;
        }
        setName(name, notify);
        return true;
    }

    public String getNameValue() {
        return name;
    }

    public String getLabel() {
        // An empty label text counts as none and shows the name.
        return text != null && !text.isEmpty() ? text : name;
    }

    public String getTitle() {
        return getLabel();
    }

    /** The label text the user set, null when the item shows its name. */
    public String getLabelText() {
        return text;
    }

    public void setText(String text, boolean notify) {
        this.text = text;
        if (notify) {
            touch();
        }
    }

    public void setKey(String key, boolean notify) {
        this.key = key;
        if (notify) {
            touch();
        }
    }

    public String getKey() {
        return key;
    }

    /** @return whether this item has the given key (Tag2 pairs the items of two groups this way) */
    public boolean matches(String otherKey) {
        // A null key never matches, not even an item whose own key is null.
        return otherKey != null && otherKey.equals(key);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** The note the user wrote on the item: its description. */
    public String getNote() {
        return getDescription();
    }

    public void setNote(String note) {
        setDescription(note);
    }

    /** The kind of item, as shown to the user. */
    public String getTypeName() {
        return typeName(getTypeId());
    }

    /** The id of the kind of item. */
    public int getTypeId() {
        return 0;
    }

    public int getType() {
        return getTypeId();
    }

    public int getKind() {
        return getTypeId();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /** Sets the weight as saved streams hold it (a float; the weight itself is whole); notify marks the item changed. */
    public void setWeight(float weight, boolean notify) {
        // Math.round rounds half up: 2.5 gives 3 and -2.5 gives -2.
        this.weight = Math.round(weight);
        if (notify) {
            touch();
        }
    }

    // ---- owners ----

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Node7 getSourceRef() {
        return sourceRef;
    }

    /** Links the item to {@code target} (with linked false the link is dropped); with notify the item is marked changed. */
    public void link(Node7 target, boolean linked, boolean notify) {
        // With linked false, the link is dropped whatever the target.
        setLink(linked ? target : null);
        if (notify) {
            touch();
        }
    }

    /**
     * Puts the item into {@code document} (under {@code key} when one is given), visible, selected and locked as told;
     * with notify the document is marked changed.
     */
    public void attach(Document3 document, String key, boolean visible, boolean selected, boolean locked, boolean notify) {
        // A null or empty key keeps the current key. The key is set without notify because the
        // document's attach does the notifying.
        if (key != null && !key.isEmpty()) {
            setKey(key, false);
        }
        setState(STATE_VISIBLE, visible);
        setState(STATE_SELECTED, selected);
        setState(STATE_LOCKED, locked);
        // The item points to the document before the document takes it in. The document must not
        // be null, since attach is called on it.
        setDocument(document);
        document.attach(this, notify);
    }

    public Campaign getCampaign() {
        return campaign;
    }

    /** The document library of the item's campaign (the application's without a campaign). */
    public Library getLibrary() {
        // Without a campaign, the application-wide library is used.
        return campaign != null ? campaign.getLibrary() : Library.getInstance();
    }

    /** The campaign that gives the item its layer. */
    public Campaign getLayerInfo() {
        return campaign;
    }

    /** The campaign the item belongs to: the context an {@link AbstractNode} holds (see {@link #getAppContext()}). */
    @Override
    public Campaign getContext() {
        return campaign;
    }

    /** The canvas of an open view that shows the item's campaign, or null when none is open. */
    public AppearanceFactory getView() {
        for (CaptureSource view : CaptureSource.getOpenViews()) {
            final AppearanceFactory canvas = view.getCanvas();
            // The campaign is compared by identity. The first matching open view wins.
            if (canvas != null && canvas.getCampaign() == campaign) {
                return canvas;
            }
        }
        return null;
    }

    /** The application context the item is shown in. */
    public AppContext3 getAppContext() {
        return context;
    }

    // ---- as a layer (ClipSubject: timeline, item menu) ----

    /** The application context the item is shown in (see {@link #getAppContext()}). */
    public AppContext3 getApp() {
        return getAppContext();
    }

    /** Shows the item: a timeline reached its node. */
    public void enable() {
        setVisible(true);
    }

    /** Hides the item: a timeline left its node. */
    public void disable() {
        setVisible(false);
    }

    /** The item's metadata as the card its menu reads. */
    public Card getCard() {
        Card card = new Card();
        // A new card is filled on each call; changes to it do not reach the metadata.
        metadata.forEach(card::setValue);
        return card;
    }

    /** A point layer can be cut out around the item (see {@link TaskFactory#buildLayer}) when its bounds are valid. */
    public boolean hasLayer() {
        return BoundingBox2.isValid(getBounds());
    }

    /** The radius of a sphere around the item's centre that holds it; scaled: at the item's scale. */
    public double getSize(boolean scaled) {
        // getSize's flag is the opposite of scaleLength's. With extent 2 and scale 1.5, scaled
        // gives 3 and unscaled gives 2.
        return scaleLength(getExtent(), !scaled);
    }

    /** The item runs no build of its own: -1. */
    public double getBuildProgress() {
        return -1;
    }

    /** The item runs no load of its own: -1. */
    public double getProgress() {
        return -1;
    }

    /** The item runs no export of its own: -1. */
    public double getExportProgress() {
        return -1;
    }

    /** A named value of the item (a member or getter of that name; a dotted name reads a path). */
    public Object evaluate(String variable, String... parameters) {
        return Cache.lookup(variable, this);
    }

    /** The parameter set that fits the item to the points of the layers; null for an item that has none. */
    public AbstractParameterSet createParameters(List<SettingsBase> parameters, List<AbstractMapFeature> features, boolean optimize, int stepLimit) {
        return null;
    }

    public Document3 getDocument() {
        return document;
    }

    public void setDocument(Document3 document) {
        this.document = document;
    }

    /** The number of documents above the item (the depth set for an item held outside the document chain). */
    public int getDepth() {
        // A depth set with setDepth always wins. Otherwise an item in a root document has depth 1
        // and an item in no document has depth 0.
        if (fixedDepth != null) {
            return fixedDepth;
        }
        int depth = 0;
        for (Document3 d = document; d != null; d = d.getParentDocument()) {
            depth++;
        }
        return depth;
    }

    /** Sets the item's depth (a wrapped child takes its wrapper's); with notify the item is marked changed. */
    public void setDepth(int depth, boolean dirty, boolean notify) {
        // Once set, the depth stays fixed: nothing clears fixedDepth, so it no longer follows the
        // document chain.
        fixedDepth = depth;
        if (dirty) {
            setDirty(true);
        }
        if (notify) {
            touch();
        }
    }

    /** The document that holds the item, or null. */
    public Archive getContainer() {
        return document;
    }

    public Document3 getParent() {
        return document;
    }

    public Node7 getLink() {
        return link;
    }

    public void setLink(Node7 link) {
        this.link = link;
    }

    // ---- look ----

    public Color getColor() {
        return color;
    }

    public void setColor(Color color, boolean notify, boolean record) {
        this.color = color;
        if (notify) {
            touch();
        }
    }

    public void applyColor(Color color, boolean notify, boolean record) {
        setColor(color, notify, record);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha, boolean notify) {
        // Alpha is clamped to 0..1, so 1.3 becomes 1 and -0.2 becomes 0.
        this.alpha = Math.max(0F, Math.min(1F, alpha));
        if (notify) {
            touch();
        }
    }

    public void setStyle(String styleName, boolean notify) {
        this.styleName = styleName;
        if (notify) {
            touch();
        }
    }

    public String getStyleName() {
        return styleName;
    }

    /** Draws the item's axes over the view of {@code af}; a plain item has none (boxed items such as SingleChildNode draw theirs). */
    public void drawAxes(AppearanceFactory af, java.awt.Graphics2D g) {
    }

    /** The look the item is shown in: its colour. */
    public VisualStyle getStyle() {
        return new VisualStyle(getColor());
    }

    /** The margin to keep around the item when the view fits it, as a part of its size. */
    public double getMargin(double defaultMargin) {
        return defaultMargin;
    }

    // ---- state ----

    /** The item's state bits (see {@link #hasState}) as one value. */
    public int getFlagsValue() {
        return state;
    }

    /** Takes over the state bits {@code flags} (added to its own with keepOwn); with notify the item is marked changed. */
    public void update(int flags, boolean keepOwn, boolean notify) {
        // With keepOwn, bits are only added, never cleared. Without it, all bits are replaced, the
        // visible bit included.
        state = keepOwn ? state | flags : flags;
        if (notify) {
            touch();
        }
    }

    /**
     * Whether the item (with selectedOnly only a selected one) lies within {@code size} of the plan point (x, y):
     * its bounds grown by size hold the point.
     */
    public boolean intersects(float size, float x, float y, boolean selectedOnly) {
        if (selectedOnly && !isSelected()) {
            return false;
        }
        BoundingBox2 bounds = getBounds();
        // Only x and y are tested; z is ignored. With min x 0, max x 10 and size 0.5, x from -0.5
        // to 10.5 is inside, ends included. A null box never matches.
        return bounds != null && x >= bounds.getMin().x - size && x <= bounds.getMax().x + size
                && y >= bounds.getMin().y - size && y <= bounds.getMax().y + size;
    }

    public boolean hasState(byte bit) {
        return (state & (1 << bit)) != 0;
    }

    /** Sets (on) or clears the state bits of the mask; bit n is the state {@link #hasState} reads under n. */
    public void setFlag(long mask, boolean on) {
        if (on) {
            // The mask is cast to int, so bits above 31 are dropped.
            state |= (int) mask;
        } else {
            state &= ~(int) mask;
        }
    }

    public void setState(byte bit, boolean on) {
        state = on ? state | (1 << bit) : state & ~(1 << bit);
    }

    public boolean isVisible() {
        // The static switch hides every item, whatever its own visible bit says.
        return enabled && hasState(STATE_VISIBLE);
    }

    public void setVisible(boolean visible) {
        setState(STATE_VISIBLE, visible);
    }

    @Override
    public void setHighlighted(boolean hidden) {
        setVisible(!hidden);
    }

    public boolean isSelected() {
        // Either the field, for shapes that keep their own selection, or the state bit counts.
        // onDeselected clears only the bit.
        return selected || hasState(STATE_SELECTED);
    }

    public void onSelected() {
        setState(STATE_SELECTED, true);
    }

    public void onDeselected() {
        setState(STATE_SELECTED, false);
    }

    public boolean isSelectable() {
        // Hidden or locked items cannot be selected, and allowsPicking follows this.
        return isVisible() && !hasState(STATE_LOCKED);
    }

    public boolean isMarked() {
        return hasState(STATE_MARKED);
    }

    public void setMarked(boolean marked) {
        setState(STATE_MARKED, marked);
    }

    public boolean isChecked() {
        return hasState(STATE_CHECKED);
    }

    public boolean isBound() {
        return hasState(STATE_BOUND);
    }

    public boolean isResolved() {
        return hasState(STATE_RESOLVED);
    }

    /** Marks the item (a rule of a parsed node, its scope and id set) resolved. */
    public void resolve() {
        setState(STATE_RESOLVED, true);
    }

    public boolean isEnabled() {
        return enabled && isVisible();
    }

    public boolean isReadOnly() {
        return isLocked();
    }

    /** The node's menu in a tree: that of a selection of this one node ({@link ContextMenuProvider}). */
    @Override
    public java.util.Collection<MenuEntry> getItems(MenuContext context) {
        return new ContextMenuProvider(List.of(this)).getItems(context);
    }

    /** @return the id of the scene-file entry the item was read under (Integer.MIN_VALUE: none, it goes to the top entry) */
    public long getGroupId() {
        return groupId;
    }

    public boolean isGroup() {
        return false;
    }

    public boolean isSolid() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    // ---- display flags: how and where the item is drawn (an item is drawn everywhere until told otherwise) ----

    private final java.util.EnumSet<DrawMode> drawFlags =
            java.util.EnumSet.of(DrawMode.DRAWN, DrawMode.DRAWN_IN_3D, DrawMode.DRAWN_IN_MAP);

    /** Sets or clears a display flag; undoable is taken for callers that keep an undo record (Node7 keeps none). */
    public void applyFlag(DrawMode flag, boolean value, boolean undoable) {
        // EnumSet's add and remove report whether the set changed. Setting a flag to its current
        // value therefore does not mark the item modified.
        boolean changed = value ? drawFlags.add(flag) : drawFlags.remove(flag);
        if (changed) {
            touch();
        }
    }

    public boolean isDrawnFlag() {
        return drawFlags.contains(DrawMode.DRAWN);
    }

    public boolean isDrawnIn3D() {
        return drawFlags.contains(DrawMode.DRAWN_IN_3D);
    }

    public boolean isCenterPivot() {
        return drawFlags.contains(DrawMode.CENTER_PIVOT);
    }

    /** A wrapped child mirrors its wrapper's flags: drawn, drawn in 3D and centre pivot. */
    public void setDrawnFlag(boolean value, boolean undoable) {
        applyFlag(DrawMode.DRAWN, value, undoable);
    }

    public void setPivotFlag(boolean value, boolean undoable) {
        applyFlag(DrawMode.DRAWN_IN_3D, value, undoable);
    }

    public void setSelectedFlag(boolean value, boolean undoable) {
        applyFlag(DrawMode.CENTER_PIVOT, value, undoable);
    }

    public void setFlags(boolean a, boolean b) {
        this.flagA = a;
        this.flagB = b;
    }

    public boolean getFlagA() {
        return flagA;
    }

    public boolean getFlagB() {
        return flagB;
    }

    // ---- metadata ----

    public Object getMetadata(String key) {
        return metadata.get(key);
    }

    public void setMetadata(String key, String value, boolean notify) {
        setAttribute(key, value, notify);
    }

    public void setMeta(String key, Object value, boolean notify) {
        setAttribute(key, value, notify);
    }

    public void setProperty(String key, Object value, boolean notify) {
        setAttribute(key, value, notify);
    }

    public void setProperty(String key, String value, boolean notify) {
        setAttribute(key, value, notify);
    }

    /** Sets a named property without telling the listeners (as on an item being made). */
    public void setProperty(String key, Object value) {
        setAttribute(key, value, false);
    }

    public void setAttribute(String key, Object value, boolean notify) {
        // A null value removes the key, so the metadata never holds null values.
        if (value == null) {
            metadata.remove(key);
        } else {
            metadata.put(key, value);
        }
        if (notify) {
            touch();
        }
    }

    public void removeAttribute(String key, boolean notify) {
        setAttribute(key, null, notify);
    }

    public Map<String, Object> getMetadataMap() {
        // The view is read-only but live: it shows later changes to the metadata.
        return Collections.unmodifiableMap(metadata);
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getCreated() {
        return created;
    }

    public void setModified(Date modified, boolean notify) {
        this.modified = modified;
        // This marks the document dirty, not the item. Without a document only the date changes.
        // touch passes through here with notify set.
        if (notify && document != null) {
            document.setDirty(true);
        }
    }

    public Date getModified() {
        return modified;
    }

    public void setTimestamp(Date timestamp, boolean notify) {
        this.timestamp = timestamp;
        if (notify) {
            touch();
        }
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /** Marks the item changed now. */
    protected void touch() {
        setModified(new Date(), true);
    }

    /** The item's settings as text lines, one "key=value" a line. */
    public List<String> toLines() {
        List<String> lines = new ArrayList<>();
        // The layout is name, then type, then the metadata in insertion order. loadFromLines reads
        // name and metadata back and skips the type.
        lines.add("name=" + name);
        lines.add("type=" + getTypeId());
        for (Map.Entry<String, Object> e : metadata.entrySet()) {
            lines.add(e.getKey() + "=" + e.getValue());
        }
        return lines;
    }

    // ---- building ----

    public void invalidateBounds() {
        boundsValid = false;
    }

    public void invalidateSettings() {
        settingsValid = false;
    }

    public void invalidate() {
        invalidateBounds();
        invalidateSettings();
    }

    /** The item's box in its own coordinates, and in the model's (subclasses fill them in updateBounds). */
    protected BoundingBox2 localBounds = new BoundingBox2();
    protected BoundingBox2 worldBounds = new BoundingBox2();

    /** The box that holds the item; empty for an item without geometry. */
    public BoundingBox2 getBounds() {
        // A null box is replaced by a fresh empty box on each call, so the result is never null.
        return worldBounds != null ? worldBounds : new BoundingBox2();
    }

    /** The box that holds the item in its own coordinates. */
    public BoundingBox2 getBoundsLocal() {
        return localBounds != null ? localBounds : new BoundingBox2();
    }

    public boolean hasValidBounds() {
        return boundsValid;
    }

    /** Brings the bounds up to date. */
    public void updateBounds() {
        boundsValid = true;
    }

    public void recomputeBounds() {
        invalidateBounds();
        updateBounds();
    }

    public void applySettings() {
        settingsValid = true;
    }

    public void prepare() {
        applySettings();
        updateBounds();
    }

    public void refresh() {
        refresh(true, false);
    }

    public void refresh(boolean bounds, boolean settings) {
        if (bounds) {
            recomputeBounds();
        }
        // Settings are applied again when asked, or whenever an earlier change invalidated them.
        if (settings || !settingsValid) {
            applySettings();
        }
    }

    public void rebuild() {
        invalidate();
        prepare();
    }

    /** Ends the building of the item. */
    public void finish() {
        // Prepare runs first, so a finished item always has its bounds and settings up to date.
        prepare();
        finished = true;
        setState(STATE_READY, true);
    }

    public void finishBuild() {
        finish();
    }

    public void complete() {
        finish();
    }

    public void commit() {
        finish();
        touch();
    }

    public boolean isFinished() {
        return finished;
    }

    /** Distance from a point to the item; infinite for an item without geometry. */
    public double distanceTo(double x, double y, double z) {
        return Double.POSITIVE_INFINITY;
    }

    public double getVolume() {
        return 0;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    // ---- set-up and life cycle (subclasses override one of the names) ----

    /** Binds the item to its context and campaign. */
    public void initialize(AppContext3 context, Campaign campaign) {
        this.context = context;
        this.campaign = campaign;
        // The item's campaign and AbstractNode's context are kept as the same campaign.
        super.context = campaign;
    }

    public void setup(AppContext3 context, Campaign campaign) {
        initialize(context, campaign);
    }

    /** Puts the item back into its unselected, unbuilt state. */
    public void reset() {
        resetState();
    }

    public void resetState() {
        onReset();
    }

    public void onReset() {
        // Only the selected bit is cleared; visibility and the lock stay.
        setState(STATE_SELECTED, false);
        invalidate();
    }

    /** Rebuilds the geometry from the parameters. */
    public void updateGeometry() {
        recomputeBounds();
    }

    public void updateChildren() {
        updateGeometry();
    }

    public void refreshNodes() {
        updateChildren();
    }

    public void onVisibilityChanged(boolean visible) {
        setVisible(visible);
    }

    /** Selects or deselects the item; notify marks it changed. */
    public void setSelected(boolean selected, boolean notify) {
        setSelected(selected);
        if (notify) {
            touch();
        }
    }

    /**
     * Files the item into the library: into the group document of that name (made under the library's root when
     * there is none), or into the library's default document when group is null; the document is marked changed.
     */
    public void addToLibrary(Library library, String group) {
        // With a group, the first document of that name in the visit order is used, compared
        // case-sensitively. If there is none, one is made under the root.
        Document3 target = library.getDefaultDocument();
        if (group != null) {
            // The one-element array lets the lambda record the document it finds.
            Document3[] found = { null };
            library.getRoot().visitAll(d -> {
                if (found[0] == null && group.equals(d.getName())) {
                    found[0] = d;
                }
            });
            target = found[0] != null ? found[0] : library.create(group, null).getDocument();
        }
        // The item keeps its current visible, selected and locked state in the new document.
        attach(target, null, isVisible(), isSelected(), isLocked(), true);
    }

    public void setSelected(boolean selected) {
        if (selected) {
            onSelected();
        } else {
            onDeselected();
        }
    }

    public void setDisplayObject(boolean displayObject) {
        setState(STATE_MARKED, displayObject);
    }

    // ---- handles ----

    /** The number of edit handles (points) of the item. */
    public int getPointCount() {
        return 0;
    }

    public int getHandleCount() {
        return getPointCount();
    }

    /** The point of handle {@code ordinal} (in world coordinates with globalFlag); an item without points has none: null. */
    public FloatPoint3 getChildTransform(int ordinal, boolean globalFlag) {
        return null;
    }

    // ---- text forms ----

    /** The parameter lines of the item, as saved with its document. */
    public List<String> getCommands() {
        return getParameterLines();
    }

    public List<String> getParameterLines() {
        return toLines();
    }

    /** Lines that describe the item to the user. */
    public List<String> getSummary() {
        return getDescriptionLines();
    }

    public List<String> getDescriptionLines() {
        List<String> lines = new ArrayList<>();
        lines.add(getTypeName() + ": " + getLabel());
        if (!getDescription().isEmpty()) {
            lines.add(getDescription());
        }
        return lines;
    }

    /** Lines for an export report, with the given unit and prefix, in the frame of the matrix. */
    public List<String> export(Matrix4 frame, String unit, String prefix) {
        return getInfoLines(frame, unit, prefix);
    }

    public List<String> getInfoLines(Matrix4 frame, String unit, String prefix) {
        return describe(frame, unit, prefix);
    }

    public List<String> describe(Matrix4 frame, String unit, String prefix) {
        List<String> lines = new ArrayList<>();
        for (String line : getDescriptionLines()) {
            lines.add((prefix == null ? "" : prefix) + line);
        }
        return lines;
    }

    // ---- properties ----

    /** The labels of the item's properties, by key. */
    public Map<PropertyKey, String> getPropertyNames() {
        return getPropertyLabels();
    }

    public Map<PropertyKey, String> getPropertyLabels() {
        Map<PropertyKey, String> labels = new LinkedHashMap<>();
        getPropertyKeys().forEach(k -> labels.put(k, String.valueOf(k.getLabel())));
        return labels;
    }

    /** Longer descriptions of the item's properties, by key. */
    public Map<PropertyKey, String> getPropertyDescriptions() {
        return getPropertyHints();
    }

    public Map<PropertyKey, String> getPropertyHints() {
        return new LinkedHashMap<>();
    }

    public String describeProperty(PropertyKey key, Dumper dumper) {
        Object value = getValue(key);
        return key.name() + "=" + (value == null ? "" : value);
    }

    @Override
    public Object getValueFor(PropertyKey key) {
        return getPropertyValue(key);
    }

    public Object getPropertyValue(PropertyKey key) {
        return getAttribute(key);
    }

    /** A common property's or item action's value is the node's own (its feature value); another key reads it from the node. */
    public Object getAttribute(PropertyKey key) {
        if (key instanceof CommonProperty || key instanceof ItemAction)
            return getFeatureValue(key);
        return key == null ? null : key.getValue(this);
    }

    @Override
    public boolean setValueFor(PropertyKey key, Object value, boolean notify) {
        return setProperty(key, value, notify);
    }

    public boolean setProperty(PropertyKey key, Object value, boolean notify) {
        return setPropertyValue(key, value, notify);
    }

    public boolean setPropertyValue(PropertyKey key, Object value, boolean notify) {
        return setAttribute(key, value, notify);
    }

    /** A common property's or item action's value is stored on the node (its feature value); another key writes it to the node. */
    public boolean setAttribute(PropertyKey key, Object value, boolean notify) {
        if (key instanceof CommonProperty || key instanceof ItemAction)
            return setFeatureValue(key, value, notify);
        return key != null && key.setValue(this, value, notify);
    }

    /** NAME is the item's name and COMMENT its description; other features as the node keeps them. */
    @Override
    public Object getFeatureValue(PropertyKey key) {
        if (key == CommonProperty.NAME)
            return getName();
        return key == CommonProperty.COMMENT ? getDescription() : super.getFeatureValue(key);
    }

    @Override
    public boolean setFeatureValue(PropertyKey key, Object value, boolean undo) {
        if (!super.setFeatureValue(key, value, undo))
            return false;
        if (key == CommonProperty.NAME)
            setName(Objects.toString(value, ""));
        else if (key == CommonProperty.COMMENT)
            setDescription(Objects.toString(value, ""));
        return true;
    }

    @Override
    public EditMode resolveState(PropertyKey key, Object value) {
        return getPropertyState(key, value);
    }

    public EditMode getPropertyState(PropertyKey key, Object value) {
        return getEditState(key, value);
    }

    public EditMode getEditState(PropertyKey key, Object value) {
        return checkAccess(key, value);
    }

    public EditMode checkAccess(PropertyKey key, Object value) {
        return key == null ? EditMode.HIDDEN : key.resolveAccess(this);
    }

    // ---- binary form ----

    /** The version of the binary form written by {@link #writeTo(DataOutputStream)}. */
    public int getFormatVersion() {
        return getSerialId();
    }

    public int getSerialId() {
        return 1;
    }

    // ---- report files ----

    /** Whether the item is written as a row of the tab-separated table of its type (see getColumnHeaders). */
    public boolean hasTableFormat() {
        return true;
    }

    /** The columns of the item's table row: name, type and its metadata keys. */
    public List<String> getColumnHeaders() {
        List<String> headers = new ArrayList<>();
        headers.add("name");
        headers.add("type");
        headers.addAll(metadata.keySet());
        return headers;
    }

    /** Writes the item's values under getColumnHeaders, tab-separated, as one line. */
    public void writeTableRow(BufferedWriter out) throws IOException {
        List<String> values = new ArrayList<>();
        values.add(name);
        values.add(getTypeName());
        for (Object value : metadata.values()) {
            values.add(String.valueOf(value));
        }
        out.write(String.join("\t", values));
        out.write("\n");
    }

    /** Whether the item is written as an entry of the list file of its type (see writeListEntry). */
    public boolean hasListFormat() {
        return true;
    }

    /** Writes the item's settings lines followed by an empty line. */
    public void writeListEntry(BufferedWriter out) throws IOException {
        for (String line : toLines()) {
            out.write(line);
            out.write("\n");
        }
        out.write("\n");
    }

    /**
     * Tells that the item changed: its shape (bounds) or its settings are brought up to date again
     * according to the kind of change, and the item is marked changed; with deep, the items it links too.
     */
    public void fireChange(ChangeKind kind, boolean deep) {
        // Shape-related kinds invalidate only the bounds; every other kind invalidates only the
        // settings. The item is marked changed either way.
        if (kind == ChangeKind.RECALCULATE_SHAPE || kind == ChangeKind.MATRIX_MODIFIED
                || kind == ChangeKind.VERTEX_INSERTED || kind == ChangeKind.STRUCTURE_MODIFIED) {
            invalidateBounds();
        } else {
            invalidateSettings();
        }
        touch();
        // The linked item is told with deep false, so only one link is followed. A self-link is
        // skipped.
        if (deep && link != null && link != this) {
            link.fireChange(kind, false);
        }
    }

    public void notifyChange(ChangeKind kind, boolean deep) {
        fireChange(kind, deep);
    }

    /** The map objects the item holds (its children, see ImplicitFunction). */
    private final List<MapObject> mapObjects = new ArrayList<>();
    /** The rows the item-list editor's table shows (its ResultTableModel's, saved or not); getMode answers for them. */
    List<MapObject> shownItems;

    @Override
    public MapObject getChild(int index) {
        // An index out of range gives null rather than throwing.
        return index >= 0 && index < mapObjects.size() ? mapObjects.get(index) : null;
    }

    /** Sets the map object at the index; the index after the last appends it, null removes it. */
    @Override
    public void setChild(int index, MapObject child) {
        // A null child at an out-of-range index does nothing. A non-null child beyond size throws,
        // because List.set rejects that index.
        if (child == null) {
            if (index >= 0 && index < mapObjects.size())
                mapObjects.remove(index);
        }
        else if (index == mapObjects.size())
            mapObjects.add(child);
        else
            mapObjects.set(index, child);
    }

    @Override
    public int getCount() {
        return mapObjects.size();
    }

    public List<MapObject> getMapObjects() {
        return mapObjects;
    }

    public void appendItem(MapObject item) {
        mapObjects.add(item);
    }

    /** Keeps the first count map objects, drops the rest. */
    public void setCount(int count) {
        // A count of zero or less removes everything; a count at or above the size removes
        // nothing.
        while (mapObjects.size() > count)
            mapObjects.remove(mapObjects.size() - 1);
    }

    /** How the map object at the index may be edited: a user-defined one of an editable item is enabled. */
    public EditMode getMode(int index) {
        // Rows come from the editor's table when it has set them, otherwise from the item's own
        // map objects.
        List<MapObject> rows = shownItems != null ? shownItems : mapObjects;
        MapObject item = index >= 0 && index < rows.size() ? rows.get(index) : null;
        if (item == null)
            return EditMode.UNKNOWN;
        // A row that is not user-defined, or any row of a locked item, is read-only.
        return item.isUserDefined() && isEditable() ? EditMode.ENABLED : EditMode.READ_ONLY;
    }

    /** The selected element of the item (its vertex or map object), -1 for none. */
    public int getCurrentIndex() {
        return getSelectedVertex();
    }

    public void select(int index, boolean notify) {
        setSelectedVertex(index);
        if (notify)
            notifyChanged(false);
    }

    /** Whether the item holds no sub-shapes (see ImplicitFunction, which ClipSubject extends). */
    @Override
    public boolean isLeaf() {
        return ClipSubject.super.isLeaf();
    }

    /** Whether the item's settings may be changed by the user. */
    public boolean isEditable() {
        return !isReadOnly();
    }

    /** The label a new item gets: its type's name. */
    public String getDefaultLabel() {
        return getTypeName();
    }

    /** The description a new item gets: none. */
    public String getDefaultDescription() {
        return "";
    }

    /** Records who made the item (the "author" metadata). */
    public void setAuthor(String author) {
        setMeta("author", author, false);
    }

    /** Places the item: its transform from its own frame into its parent's (a copy is kept). */
    public void setTransform(Matrix42 transform) {
        // A copy is kept and null means the identity. Bounds are invalidated because the world box
        // moves with the placement.
        localTransform = transform == null ? new Matrix42() : new Matrix42(transform);
        invalidateBounds();
    }

    /** The item's transform from its own frame into its parent's (identity for an item that is not moved). */
    public Matrix42 getLocalTransform() {
        return new Matrix42(localTransform);
    }

    public Matrix42 getTransformMatrix() {
        return getLocalTransform();
    }

    /** The inverse of the item's local transform. */
    public Matrix42 getInverseMatrix() {
        Matrix42 inverse = new Matrix42(localTransform);
        inverse.invert();
        return inverse;
    }

    /** The item's placement (its local transform) as a frame. */
    public Transform getPlacement() {
        return new Transform(localTransform);
    }

    /** Places the item by the frame; notify tells of the moved item. */
    public void setPlacement(Transform placement, boolean notify) {
        setTransform(placement == null ? null : placement.toMatrix());
        if (notify) {
            fireChange(ChangeKind.MATRIX_MODIFIED, false);
        }
    }

    /** Moves the item by a transform put on top of its placement (the transform a scene file is imported with). */
    public void applyTransform(Matrix4 transform) {
        // The imported transform goes on top: the new placement is T × local, so points pass
        // through the old placement first and then T.
        Matrix42 moved = new Matrix42(transform);
        moved.mul(localTransform);
        setTransform(moved);
    }

    /** The item's placement (a copy), as map features save and restore it. */
    public TreeLoader.Surface getMatrix() {
        return new TreeLoader.Surface(localTransform);
    }

    public void setMatrix(Matrix4 matrix) {
        setTransform(matrix == null ? null : new Matrix42(matrix));
    }

    /** The number of triangles of the item's own mesh: none for a plain item (mesh items answer theirs). */
    public int getTriangleCount() {
        return 0;
    }

    /** The number of line segments of the item's own mesh: none for a plain item (mesh items answer theirs). */
    public int getLineCount() {
        return 0;
    }

    /** Sets the file path the item stands for (the "path" metadata). */
    public void setPath(String path, boolean notify, boolean record) {
        setMeta("path", path, notify);
    }

    /**
     * Adds the file the item stands for (its "path" metadata) to the files an export copies: the file, resolved against
     * the folder of the exported file, maps to its place under base in the output folder (with keepStructure, its
     * path below that folder where it lies below it).
     */
    public void collectMappings(Map<java.nio.file.Path, java.nio.file.Path> mappings, java.io.File exportedFile,
            java.nio.file.Path outputDir, java.nio.file.Path base, boolean keepStructure) {
        Object path = getMetadata("path");
        if (path == null || path.toString().isEmpty())
            return;
        java.nio.file.Path folder = exportedFile.getAbsoluteFile().getParentFile().toPath();
        // A relative path is resolved against the exported file's folder and an absolute one stays
        // as it is. Normalizing removes "." and "..".
        java.nio.file.Path file = folder.resolve(path.toString()).normalize();
        if (!java.nio.file.Files.isRegularFile(file))
            return;
        // With keepStructure, a file below the folder keeps its relative path: folder/img/a.png
        // goes to base/img/a.png. Otherwise it goes to base/a.png.
        mappings.put(file, keepStructure && file.startsWith(folder) ? base.resolve(folder.relativize(file))
                : base.resolve(file.getFileName()));
    }

    /** Sets the name of the view the item was picked in (the "view" metadata). */
    public void setViewName(String viewName, boolean notify) {
        setMeta("view", viewName, notify);
    }

    /** Whether the item's image is mirrored left to right (the "flipX" metadata). */
    public void setFlipX(boolean flip) {
        setMeta("flipX", flip, false);
    }

    /** Whether the item's image is mirrored top to bottom (the "flipY" metadata). */
    public void setFlipY(boolean flip) {
        setMeta("flipY", flip, false);
    }

    /** Whether the item's coordinates are in the space of its view rather than the world (the "viewSpace" metadata). */
    public void setViewSpace(boolean viewSpace) {
        setMeta("viewSpace", viewSpace, false);
    }

    /** Records the id of the source (scan, file) the item was made from (the "source" metadata). */
    public void setSource(long sourceId) {
        setMeta("source", sourceId, false);
    }

    /** Hides or shows the item; a locked item keeps its visibility unless forced. */
    public void setHidden(boolean hidden, boolean forced) {
        // A locked item keeps its visibility unless forced.
        if (forced || !isLocked()) {
            setVisible(!hidden);
        }
    }

    /** Shows the item (see {@link #setHidden(boolean, boolean)}; forced also shows a locked item). */
    public void show(boolean forced) {
        setHidden(false, forced);
    }

    /** Hides the item (see {@link #setHidden(boolean, boolean)}; forced also hides a locked item). */
    public void hide(boolean forced) {
        setHidden(true, forced);
    }

    /** Locks the item against changes (read-only) or unlocks it. */
    public void setReadOnly(boolean readOnly, boolean forced) {
        setState(STATE_LOCKED, readOnly);
    }

    /** Marks the item as made by the program rather than the user; a locked item keeps its mark unless forced. */
    public void setSystem(boolean system, boolean forced) {
        if (forced || !isLocked()) {
            this.system = system;
        }
    }

    public boolean isSystem() {
        return system;
    }

    /** Sets the label the item shows (its text; getLabel falls back on the name). */
    public void setLabel(String label, boolean notify) {
        setText(label, notify);
    }

    /** The item's box (see getBounds). */
    public BoundingBox2 getBoundingBox() {
        return getBounds();
    }

    /** Whether the item's box meets the box. */
    /** The node's own 3D branch for the view of {@code af}; null for a node without 3D content. */
    public BranchGroup buildBranchGroup(AppearanceFactory af) {
        return null;
    }

    /**
     * A shape showing the geometry of {@code source}'s own 3D branch for the view of {@code af}, in the look of the branch's
     * first shape; the transforms inside that branch are left out (the caller places the shape). Wrappers show their child
     * so. Null when the source builds no geometry.
     */
    public org.jogamp.java3d.Shape3D createModelShape(Node7 source, AppearanceFactory af) {
        // A null source, or one that builds no branch, gives no shape.
        BranchGroup branch = source != null ? source.buildBranchGroup(af) : null;
        if (branch == null) {
            return null;
        }
        List<org.jogamp.java3d.Geometry> geometry = new ArrayList<>();
        // The one-element array lets collectGeometry report the appearance of the first shape it
        // meets.
        org.jogamp.java3d.Appearance[] look = new org.jogamp.java3d.Appearance[1];
        collectGeometry(branch, geometry, look);
        if (geometry.isEmpty()) {
            return null;
        }
        org.jogamp.java3d.Shape3D shape = ShapeFactory.createShape(geometry, look[0]);
        // The user data is this item, not the source, so a pick on the shape leads back to this
        // item.
        shape.setUserData(this);
        // Pickability is fixed when the shape is built. A later lock or hide does not change it.
        shape.setPickable(allowsPicking());
        return shape;
    }

    /** The geometry of the item's own 3D branch in the view that shows its campaign (a list), or null when it builds none. */
    public Object getGeometry() {
        BranchGroup branch = buildBranchGroup(getView());
        if (branch == null) {
            return null;
        }
        List<org.jogamp.java3d.Geometry> geometry = new ArrayList<>();
        collectGeometry(branch, geometry, new org.jogamp.java3d.Appearance[1]);
        return geometry.isEmpty() ? null : geometry;
    }

    /** The item's look in the view of {@code af}: its selection or hover state in its colour. */
    public org.jogamp.java3d.Appearance getAppearance(AppearanceFactory af) {
        // Selection wins over hover.
        HandleState state = isSelected() ? HandleState.SELECTED
                : Session.isHovered(this) ? HandleState.HOVERED : HandleState.UNSELECTED;
        return AppearanceFactory.createAppearance(state, getName(), "", false, null, getColor(), af, false);
    }

    /** Whether the pointer of {@code view} rests on the item: what a pick at the pointer (collide, isPick) hits is this item. */
    public boolean isPointerOver(CaptureSource view, boolean collide, boolean isPick) {
        java.awt.geom.Point2D point = view != null ? view.getPickPoint() : null;
        if (point == null) {
            return false;
        }
        // The pick point is truncated to whole pixels.
        Hit hit = view.pickAt((int) point.getX(), (int) point.getY(), null, collide, isPick, 0, true);
        return hit != null && hit.getSource() == this;
    }

    private static void collectGeometry(org.jogamp.java3d.Node node, List<org.jogamp.java3d.Geometry> geometry,
            org.jogamp.java3d.Appearance[] look) {
        // Shapes are visited depth first and null geometries are skipped. Nodes that are neither
        // shapes nor groups add nothing.
        if (node instanceof org.jogamp.java3d.Shape3D shape) {
            for (int i = 0; i < shape.numGeometries(); i++) {
                if (shape.getGeometry(i) != null) {
                    geometry.add(shape.getGeometry(i));
                }
            }
            // Only the first shape's appearance is kept; later shapes do not replace it.
            if (look[0] == null) {
                look[0] = shape.getAppearance();
            }
        } else if (node instanceof org.jogamp.java3d.Group group) {
            for (int i = 0; i < group.numChildren(); i++) {
                collectGeometry(group.getChild(i), geometry, look);
            }
        }
    }

    /** The scene slot holding the branch that {@code node} builds for the view of {@code af} (SceneGraphFactory.generate). */
    public NodeSlot<BranchGroup> buildSlot(AppearanceFactory af, Node7 node) {
        // The branch is built once, when the slot is made. The array lets setNode replace it
        // later.
        final BranchGroup[] held = { node.buildBranchGroup(af) };
        return new NodeSlot<BranchGroup>() {
            public BranchGroup getNode() {
                return held[0];
            }

            public void setNode(BranchGroup branch) {
                held[0] = branch;
            }

            public Class<? extends org.jogamp.java3d.Node> getNodeClass() {
                return BranchGroup.class;
            }
        };
    }

    public boolean intersectsBox(BoundingBox2 box) {
        return box != null && getBounds().intersects(box);
    }

    /** Where a ray meets the item, or null: plain items have no surface; shapes override it. */
    public Record intersectRay(geom.DoublePoint3 origin, geom.DoubleVector3 direction) {
        return null;
    }

    /** The same as {@link #intersectRay}, under the name the 3D view and wrappers call it by. */
    public Record intersect(geom.DoublePoint3 origin, geom.DoubleVector3 direction) {
        return intersectRay(origin, direction);
    }

    /** The number of vertices of the item's geometry: its points. */
    public int getVertexCount() {
        return getPointCount();
    }

    /** The vertex picked for editing, or -1. */
    public int getSelectedVertex() {
        return selectedVertex;
    }

    public void setSelectedVertex(int index) {
        selectedVertex = index;
    }

    /** The vertex under the pointer, shown highlighted, or -1 (the canvas does not matter: one hover per item). */
    @Override
    public int getHighlightedVertex(org.jogamp.java3d.Canvas3D canvas) {
        return highlightedVertex;
    }

    @Override
    public void updateSelection(PickState state) {
        // A null pick state gives -1 and clears the highlight.
        final int vertex = state != null ? state.getSceneVertex() : -1;
        // Only a real change marks the look dirty, so hovering over the same vertex causes no
        // redraw.
        if (vertex != highlightedVertex) {
            highlightedVertex = vertex;
            appearanceDirty = true;
        }
    }

    @Override
    public boolean consumesHover() {
        return highlightedVertex >= 0;
    }

    @Override
    public boolean isAppearanceDirty() {
        return appearanceDirty;
    }

    @Override
    public void updateAppearance() {
        appearanceDirty = false;
    }

    /** After a pick the views update when the item's look changed or its bounds are out of date. */
    @Override
    public boolean needsRefresh() {
        return appearanceDirty || !hasValidBounds();
    }

    /** A click on the highlighted vertex selects it for editing. */
    @Override
    public void activate() {
        // A click changes the selection only when a vertex is highlighted and it is not already
        // the selected one.
        if (highlightedVertex >= 0 && highlightedVertex != selectedVertex) {
            selectedVertex = highlightedVertex;
            appearanceDirty = true;
        }
    }

    /**
     * Snaps a pick to the item: of its vertices, the one shown nearest the picked point (annotation.geometry) within
     * annotation.scale view pixels (world units without a view) becomes annotation.bounds.
     * @return whether the pick snapped to a vertex
     */
    public boolean fillAnnotation(Annotation annotation) {
        if (annotation == null || annotation.geometry == null)
            return false;
        // With a scene, distances are in pixels between projected points. Without one, they are
        // world distances between the 3D points.
        final geom.Point2 picked = annotation.scene != null ? annotation.scene.project(annotation.geometry) : null;
        DoublePoint3 nearest = null;
        // Starting at the scale means no vertex farther than it is taken. The test is "<=", so a
        // vertex exactly at the scale is taken, and of two at the same distance the later one
        // wins.
        double nearestDistance = annotation.scale;
        for (int i = 0; i < getVertexCount(); i++) {
            final DoublePoint3 vertex = getVertex(i);
            if (vertex == null)
                continue;
            double distance;
            if (annotation.scene == null)
                distance = vertex.distance(annotation.geometry);
            else {
                final geom.Point2 shown = annotation.scene.project(vertex);
                // Vertices that do not project are skipped. If the picked point itself does not
                // project, nothing snaps.
                if (picked == null || shown == null)
                    continue;
                distance = shown.distance(picked);
            }
            if (distance <= nearestDistance) {
                nearest = vertex;
                nearestDistance = distance;
            }
        }
        if (nearest == null)
            return false;
        // A copy is stored, so later changes to the vertex do not move the annotation.
        annotation.bounds = new DoublePoint3(nearest);
        return true;
    }

    /**
     * Lists the item in a menu of picked items: an entry with its label, owned by the item (the menu's owners are
     * the items it offers, see EntryGroup.matchesOwners).
     */
    public void addMenuEntries(EntryGroup menu) {
        menu.addItem(this, new LiteralMessage(getLabel()));
    }

    /** The folder whose items a pick on this item offers together; null when the item is in none. */
    private ItemFolder folder;

    public ItemFolder getFolder() {
        return folder;
    }

    /** The section whose key is asked of the user when the item is created; null when it has none. */
    private Section section;

    @Override
    public Section getSection() {
        return section;
    }

    /** Items the program made (setSystem) stay where it put them: picks don't drag them. */
    @Override
    public boolean isFrozen() {
        return isSystem();
    }

    /** Whether the item is being dragged in a view (its bounds are brought up to date when the drag ends). */
    public void setDragging(boolean dragging) {
        // Bounds are recomputed once, when a drag ends (true to false), not on every move during
        // it.
        if (this.dragging && !dragging) {
            recomputeBounds();
        }
        this.dragging = dragging;
    }

    /** The item a display filter's map stands for: the item itself. */
    public Node7 getBase() {
        return this;
    }

    /** Writes the item's name, colour, alpha and metadata. */
    public void writeTo(DataOutputStream out) throws IOException {
        // The layout is version int, name UTF, ARGB int, alpha float, count int, then UTF
        // key/value pairs. writeUTF throws for text over 65535 encoded bytes.
        out.writeInt(getFormatVersion());
        out.writeUTF(name);
        // getRGB includes the alpha byte; readFrom builds the colour with alpha, so it comes back
        // whole.
        out.writeInt(color.getRGB());
        out.writeFloat(alpha);
        out.writeInt(metadata.size());
        for (Map.Entry<String, Object> e : metadata.entrySet()) {
            out.writeUTF(e.getKey());
            // Values are written as text, so Boolean or number metadata is read back as strings.
            out.writeUTF(String.valueOf(e.getValue()));
        }
    }

    /** Writes the points sampled on the item's surface to the writer (a shape fills it); an item that is no shape writes none. */
    public void writeTo(ResultWriter writer, ProgressPanel progress, double measure) {
        if (this instanceof SizedShape shape) {
            shape.fill(writer, progress, measure);
        }
    }

    /**
     * Reads what {@link #writeTo(DataOutputStream)} wrote.
     *
     * @return false when the stream holds a later version of the form
     */
    public boolean readFrom(DataInputStream in) throws IOException {
        int version = in.readInt();
        // A newer version is refused before anything else is read. Older or equal versions are
        // read with this same layout.
        if (version > getFormatVersion()) {
            return false;
        }
        name = in.readUTF();
        color = new Color(in.readInt(), true);
        alpha = in.readFloat();
        // The metadata is cleared first, so a read replaces it rather than merging into it.
        metadata.clear();
        // A count of zero or less reads no pairs.
        for (int i = in.readInt(); i > 0; i--) {
            metadata.put(in.readUTF(), in.readUTF());
        }
        return true;
    }

    public boolean read(DataInputStream stream, String path, String version) {
        return readData(stream, path, version);
    }

    public boolean readData(DataInputStream stream, String path, String version) {
        return load(stream, path, version);
    }

    public boolean load(DataInputStream stream, String path, String version) {
        try {
            return readFrom(stream);
        } catch (IOException e) {
            // The error is only logged. The stream is left partway through the record.
            Log.logger.error("can't read " + path + ": " + e.getMessage());
            return false;
        }
    }

    /** The number of values that {@link #writeShapeData(ByteBuffer)} puts. */
    public int getDimensionCount() {
        return getDimension();
    }

    public int getDimension() {
        return 0;
    }

    /** Puts the shape parameters of the item into the buffer (for the GPU); false when they don't fit. */
    public boolean writeShapeData(ByteBuffer buffer) {
        return writeBuffer(buffer);
    }

    public boolean writeBuffer(ByteBuffer buffer) {
        return writeBounds(buffer);
    }

    public boolean writeBounds(ByteBuffer buffer) {
        return putExtents(buffer);
    }

    public boolean putExtents(ByteBuffer buffer) {
        // Nothing is put here; the method only checks the room. A dimension of 6 needs 24 bytes.
        return buffer.remaining() >= getDimension() * Float.BYTES;
    }

    // ---- geometry queries ----

    public double getDistance(double x, double y, double z) {
        return distanceTo(x, y, z);
    }

    public double signedDistance(double x, double y, double z) {
        return distanceTo(x, y, z);
    }

    /** Whether the point lies inside (or on) the item. */
    public boolean contains(double x, double y, double z) {
        return hitTest(x, y, z);
    }

    /** Whether the point lies inside (or on) the item (a feature node of the node graph tests points so). */
    public boolean accepts(DoublePoint3 point) {
        return contains(point.x, point.y, point.z);
    }

    public boolean hitTest(double x, double y, double z) {
        return containsPoint(x, y, z);
    }

    public boolean containsPoint(double x, double y, double z) {
        // Inside means a signed distance of zero or less. The base distance is infinite, so a
        // plain item contains no point.
        return signedDistance(x, y, z) <= 0;
    }

    /** The radius of a sphere around the item's centre that holds it. */
    public float getExtent() {
        return getBoundingRadius();
    }

    public float getBoundingRadius() {
        return getBoundRadius();
    }

    public float getBoundRadius() {
        return 0F;
    }

    public double getArea() {
        return 0;
    }

    public float getScale() {
        return 1F;
    }

    // ---- kinds ----

    public String getDisplayName() {
        return getLabel();
    }

    public int getEditorType() {
        return getTypeId();
    }

    public int getTypeCode() {
        return getTypeId();
    }

    public boolean isPrimitive() {
        return !isComposite();
    }

    public boolean isComposite() {
        return isGroup();
    }

    public boolean isAnimated() {
        return false;
    }

    public boolean isReady() {
        return hasState(STATE_READY);
    }

    public boolean isLocked() {
        return hasState(STATE_LOCKED);
    }

    public boolean isOpaque() {
        // Only an alpha of exactly 1 is opaque.
        return alpha >= 1F;
    }

    public boolean isTransparent() {
        return !isOpaque();
    }

    public boolean isMovable() {
        return !isLocked();
    }

    public boolean isFlagged() {
        return flagA;
    }

    public boolean allowsPicking() {
        return isSelectable();
    }

    public boolean acceptsChildren() {
        return isGroup();
    }

    public boolean hasValidChild() {
        return false;
    }

    public Object createState() {
        // The state is a new map holding the same values; the values themselves are shared.
        return new LinkedHashMap<>(metadata);
    }

    public Object getOutlines() {
        return null;
    }

    public void setDirty(boolean dirty) {
        // False does nothing: the item cannot be marked clean this way.
        if (dirty) {
            touch();
        }
    }

    /**
     * Announces a change of one of the item's own properties (the previous value is given for listeners that
     * compare): its settings are brought up to date and it is marked changed.
     */
    public void notifyPropertyChanged(Object property, Object previous) {
        // This kind is not one of the shape kinds, so the settings are invalidated and the bounds
        // are kept.
        fireChange(ChangeKind.SPECIFIC_DATA_MODIFIED, false);
    }

    /**
     * Records that a property was set: changed marks the item modified, notify announces the change
     * (undoable tells whether the user's edit may be taken back; the item keeps no undo history itself).
     */
    public void recordPropertyChange(PropertyKey key, Object oldValue, boolean changed, boolean undoable, boolean notify) {
        if (changed) {
            touch();
        }
        if (notify) {
            notifyPropertyChanged(key, oldValue);
        }
    }

    public void setHidden(boolean hidden) {
        setVisible(!hidden);
    }

    public void notifyChanged(boolean structural) {
        if (structural) {
            invalidate();
        }
        touch();
    }

    // ---- placement in the document tree ----

    /** The document that holds the item (its parent in the project tree), or null. */
    public Document3 getParentNode() {
        return document;
    }

    /** Puts the item in the given document; notify announces the move (record is kept for the callers' undo). */
    public void setParentNode(Document3 parent, boolean notify, boolean record) {
        setDocument(parent);
        if (notify) {
            fireChange(ChangeKind.ITEM_MOVED, false);
        }
    }

    /** The item's placement as a surface transform (a copy of its local transform). */
    @Override
    public geometry.Surface getSurface() {
        return new geometry.Surface(localTransform);
    }

    // ---- editing abilities (a plain item can be moved, scaled, rotated and mirrored unless it is locked) ----

    public boolean canMove() {
        return isMovable();
    }

    public boolean canScale() {
        return isMovable();
    }

    public boolean canRotate() {
        return isMovable();
    }

    public boolean canMirror() {
        return isMovable();
    }

    public boolean canExport() {
        return true;
    }

    /** Space kept free around the item's label on each side, in pixels: none for a plain item. */
    public int getInsetTop() {
        return 0;
    }

    public int getInsetRight() {
        return 0;
    }

    public int getInsetBottom() {
        return 0;
    }

    public int getInsetLeft() {
        return 0;
    }

    /** Whether the item keeps edit constraints (handles that limit its moves): none for a plain item. */
    public boolean hasConstraints() {
        return false;
    }

    /** Whether the item takes the constraint handles dropped on it in the view of factory: a plain item does not. */
    public boolean acceptsDrop(ConstraintHandles handles, AppearanceFactory factory) {
        return false;
    }

    /** The number of segments of the item's outline: none for a plain item. */
    public int getSegmentCount() {
        return 0;
    }

    /** The key of the item's type, as type-specific settings are stored under it. */
    public String getTypeKey() {
        return getTypeName();
    }

    /**
     * The input mesh of the item's shape, built with the given options (compact, undoable, gap, radius, stagger,
     * around, with end points): none for an item without a shape of its own.
     */
    public Input createInput(boolean compact, boolean canUndo, double gap, int radius, double stagger, boolean around,
            boolean includeEndPoints) {
        return createMesh(compact, canUndo, gap, radius, stagger, around, includeEndPoints);
    }

    /** The input mesh under its other name (Elbow and ElbowCylinder build theirs here): none for a plain item. */
    public Input createMesh(boolean compact, boolean canUndo, double gap, int radius, double stagger, boolean around,
            boolean includeEndPoints) {
        return null;
    }

    /**
     * Points sampled on the item's surface (CloudUtils exports them): for a plain item the faces of its box in the
     * scene, about one random point per maxPointDistance squared of face; a side thinner than coplanarThreshold
     * counts as flat, so its two opposite faces are one plane, sampled once.
     */
    public List<PointState> sample(double maxPointDistance, double coplanarThreshold, java.util.Random random) {
        List<PointState> points = new ArrayList<>();
        BoundingBox2 box = getBounds();
        // An invalid box, or a distance of zero or less, gives no points.
        if (!BoundingBox2.isValid(box) || maxPointDistance <= 0) {
            return points;
        }
        double[] min = box.getMinDouble();
        double[] max = box.getMaxDouble();
        for (int axis = 0; axis < 3; axis++) {
            // An axis thinner than the threshold is treated as flat, and its two faces count as
            // one plane.
            boolean flat = max[axis] - min[axis] < coplanarThreshold;
            // u and v are the other two axes in cyclic order: axis 0 gives 1 and 2, axis 1 gives 2
            // and 0, axis 2 gives 0 and 1.
            int u = (axis + 1) % 3;
            int v = (axis + 2) % 3;
            // The count is the face area over the distance squared, rounded. A 10 × 4 face gives
            // 40 points with distance 1 and 4 with distance 3 (4.44 rounded). A face smaller than
            // half the distance squared gets none.
            long count = Math.round((max[u] - min[u]) * (max[v] - min[v]) / (maxPointDistance * maxPointDistance));
            for (int side = 0; side < (flat ? 1 : 2); side++) {
                for (long i = 0; i < count; i++) {
                    double[] p = new double[3];
                    // A flat axis is sampled once on the middle plane; otherwise each side is
                    // sampled at its own min or max.
                    p[axis] = flat ? (min[axis] + max[axis]) / 2 : side == 0 ? min[axis] : max[axis];
                    // Positions are uniform over the face. The same Random seed gives the same
                    // points for the same box.
                    p[u] = min[u] + random.nextDouble() * (max[u] - min[u]);
                    p[v] = min[v] + random.nextDouble() * (max[v] - min[v]);
                    points.add(new Segment(new DoublePoint3(p[0], p[1], p[2])));
                }
            }
        }
        return points;
    }

    /** The mesh of the item's faces selected by bitmap: none for an item without faces. */
    public geometry.Mesh createMesh(int bitmap, boolean padding) {
        return null;
    }

    // ---- parametric shapes (Cylinder, Elbow, SphereRegion) ----

    /** A shape made before its context is known; {@link #initialize} attaches it. */
    protected Node7() {
        this(null, null);
    }

    /** Whether the shape stands for a helper drawn in the views only, not for a part of the model. */
    protected boolean displayObject;

    /** Gives the item another id; notify marks it changed. */
    public void setIdentifier(long identifier, boolean notify) {
        setId(identifier);
        if (notify) {
            touch();
        }
    }

    /** The item's transform into world coordinates: its document's placement, then its own. */
    public Matrix42 getGlobalTransform() {
        Matrix42 global = document != null ? document.getPlacement() : new Matrix42();
        // The document's placement is applied after the item's own: global = document × local.
        // Without a document, only the local transform counts.
        global.mul(localTransform);
        return global;
    }

    /** The transform from world coordinates into the item's own (the inverse of {@link #getGlobalTransform()}). */
    public Matrix42 getInverseTransform() {
        Matrix42 inverse = getGlobalTransform();
        inverse.invert();
        return inverse;
    }

    /** Places the item in its document (its local transform; see {@link #setTransform}). */
    public void setLocalTransform(Matrix42 transform) {
        setTransform(transform);
    }

    /** The transform a new shape starts with: none (the identity). */
    protected Matrix42 createDefaultTransform() {
        return new Matrix42();
    }

    /** The edit point of the index, in world coordinates or the item's own; a plain item has none (null). */
    public FloatPoint3 getPoint(int index, boolean world) {
        return null;
    }

    /** The number of mesh divisions around (U) and along (V) the shape; 0 for an item without such a mesh. */
    public int getDivisionsU() {
        return 0;
    }

    public int getDivisionsV() {
        return 0;
    }

    /** The rows and columns of the shape's mesh grid (its V and U divisions). */
    public int getMeshRows() {
        return getDivisionsV();
    }

    public int getMeshColumns() {
        return getDivisionsU();
    }

    /** Whether the item takes the constraint being dragged (see {@link #acceptsDrop}). */
    public boolean canAccept(ConstraintHandles handles, AppearanceFactory factory) {
        return acceptsDrop(handles, factory);
    }

    /** Reads the item's settings from its command lines ({@link #getCommands()}); by default as {@link #loadFromLines}. */
    public void applyCommands(List<String> commands, Context3 context) {
        parseProperties(commands, context);
    }

    /** Marks the item changed. */
    public void markChanged() {
        touch();
    }

    /** Tells that the item's geometry was rebuilt: its bounds are up to date again and it is marked changed. */
    protected void notifyGeometryChanged() {
        updateBounds();
        setDirty(true);
    }

    /** Records an edit of the item (it keeps no history of its own): it is marked changed; notify announces it. */
    public void pushUndo(boolean notify) {
        recordPropertyChange(null, null, true, true, notify);
    }

    /** The item's tags: its "tags" metadata, split at commas (empty when it has none). */
    public List<String> getTags() {
        Object tags = getMetadata("tags");
        List<String> list = new ArrayList<>();
        if (tags != null) {
            // Tags are split at commas, trimmed, and blank ones dropped: " a, ,b" gives [a, b].
            for (String tag : tags.toString().split(",")) {
                if (!tag.isBlank()) {
                    list.add(tag.trim());
                }
            }
        }
        return list;
    }

    /** The point in the frame (the model matrix; none: as it stands), as "x y z" in metres, with the unit after it. */
    protected String formatLocation(org.jogamp.vecmath.Tuple3d point, org.jogamp.vecmath.Matrix4d frame, String unit) {
        DoublePoint3 p = new DoublePoint3(point.x, point.y, point.z);
        if (frame != null) {
            frame.transform(p);
        }
        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale. For example,
        // (1.23456, 0, -2) gives "1.235 0.000 -2.000".
        String text = String.format(java.util.Locale.ROOT, "%.3f %.3f %.3f", p.x, p.y, p.z);
        return unit == null ? text : text + " " + unit;
    }

    protected String formatLocation(org.jogamp.vecmath.Tuple3f point, org.jogamp.vecmath.Matrix4d frame, String unit) {
        return formatLocation(new DoublePoint3(point.x, point.y, point.z), frame, unit);
    }

    /** The direction of the item's own Z axis in the frame (the model matrix), as "x y z". */
    protected String getAxisString(org.jogamp.vecmath.Matrix4d frame) {
        geom.DoubleVector3 axis = new geom.DoubleVector3(0, 0, 1);
        getGlobalTransform().transform(axis);
        if (frame != null) {
            frame.transform(axis);
        }
        // A zero axis is not normalized and prints as zeros.
        if (axis.length() > 0) {
            axis.normalize();
        }
        return String.format(java.util.Locale.ROOT, "%.4f %.4f %.4f", axis.x, axis.y, axis.z);
    }

    /** Adds the description of each of the item's properties that the map has none for: its key's own text. */
    protected void addCommonDescriptions(Map<PropertyKey, String> descriptions) {
        // putIfAbsent keeps any description already in the map.
        getPropertyKeys().forEach(key -> descriptions.putIfAbsent(key, String.valueOf(key.getMessages())));
    }

    /** Adds the unit the property is shown in now to its description ("[mm]"). */
    protected void addUnitDescription(PropertyKey key, Map<PropertyKey, String> descriptions) {
        Widget widget = key.getType().getWidget();
        DisplayItem unit = widget == null ? null : widget.getUnit();
        if (unit == null || unit.getSymbol().isEmpty()) {
            return;
        }
        String text = descriptions.get(key);
        // "Radius" with symbol "mm" becomes "Radius [mm]"; a missing or empty text gives just
        // "[mm]".
        descriptions.put(key, (text == null || text.isEmpty() ? "" : text + " ") + "[" + unit.getSymbol() + "]");
    }

    /** Whether a shape that keeps its own selection (an elbow) is selected; see {@link #isSelected()}. */
    protected boolean selected;

    /** Gives the item another id (as {@link #setIdentifier}). */
    public void setId(long id, boolean notify) {
        setIdentifier(id, notify);
    }

    /** Gives the item another id (as {@link #setIdentifier}). */
    public void update(long id, boolean notify) {
        setIdentifier(id, notify);
    }

    /** The scale of the item (as {@link #getScale()}). */
    public float getUnitScale() {
        return getScale();
    }

    /** Tells that the item's geometry was rebuilt (as {@link #notifyGeometryChanged()}). */
    public void fireChanged() {
        notifyGeometryChanged();
    }

    /** Records that a property was set (as {@link #recordPropertyChange}). */
    public void notifyPropertyChanged(PropertyKey key, Object oldValue, boolean changed, boolean undoable, boolean notify) {
        recordPropertyChange(key, oldValue, changed, undoable, notify);
    }

    /** Adds the descriptions common to the items (as {@link #addCommonDescriptions}). */
    protected void addBaseHints(Map<PropertyKey, String> hints) {
        addCommonDescriptions(hints);
    }

    /** Adds the unit of the property to its hint (as {@link #addUnitDescription}). */
    protected void putHint(PropertyKey key, Map<PropertyKey, String> hints) {
        addUnitDescription(key, hints);
    }

    /** Tells that one of the item's properties changed (as {@link #notifyPropertyChanged}). */
    public void firePropertyChanged(PropertyKey key, Object previous) {
        notifyPropertyChanged(key, previous);
    }

    /** Has the views show the item again: its look is rebuilt; with geometry, it is marked changed too. */
    public void refreshDisplay(boolean geometry) {
        appearanceDirty = true;
        if (geometry) {
            touch();
        }
    }

    /** Whether constraints hold the item, so that its sizes can't be edited. */
    public boolean isConstrained() {
        return hasConstraints();
    }

    public void setLocked(boolean locked) {
        setState(STATE_LOCKED, locked);
    }

    /** A length of the item as it is stored (unscaled) or at the item's scale. */
    protected float scaleLength(float length, boolean unscaled) {
        return unscaled ? length : length * getScale();
    }

    /** A point of the item as it is stored (unscaled) or at the item's scale; null stays null. */
    protected FloatPoint3 scalePoint(FloatPoint3 point, boolean unscaled) {
        if (point == null) {
            return null;
        }
        // A copy is scaled, so the caller's point is never changed.
        FloatPoint3 scaled = new FloatPoint3(point);
        if (!unscaled) {
            scaled.scale(getScale());
        }
        return scaled;
    }

    protected geom.FloatVector3 scaleVector(geom.FloatVector3 vector, boolean unscaled) {
        if (vector == null) {
            return null;
        }
        geom.FloatVector3 scaled = new geom.FloatVector3(vector);
        if (!unscaled) {
            scaled.scale(getScale());
        }
        return scaled;
    }

    /** The value of the property as text: a point or vector as "x y z", anything else as it prints. */
    protected String formatPropertyValue(PropertyKey key) {
        Object value = getPropertyValue(key);
        // Only float tuples are formatted as points. Other values, double tuples included, print
        // through toString.
        if (value instanceof org.jogamp.vecmath.Tuple3f tuple) {
            return formatLocation(tuple, null, null);
        }
        return Objects.toString(value, "");
    }

    /** The point in the frame (as {@link #formatLocation}). */
    protected String formatPoint(org.jogamp.vecmath.Tuple3d point, org.jogamp.vecmath.Matrix4d frame, String unit) {
        return formatLocation(point, frame, unit);
    }

    /** The item's orientation in the frame: the direction of its Z axis (as {@link #getAxisString}). */
    protected String formatOrientation(org.jogamp.vecmath.Matrix4d frame) {
        return getAxisString(frame);
    }

    /** Adds the descriptions common to the items (as {@link #addCommonDescriptions}). */
    protected void addCommonHints(Map<PropertyKey, String> hints) {
        addCommonDescriptions(hints);
    }

    /** Adds the unit of the property to its hint (as {@link #addUnitDescription}). */
    protected void addHint(PropertyKey key, Map<PropertyKey, String> hints) {
        addUnitDescription(key, hints);
    }

    /** The transform a new shape starts with (as {@link #createDefaultTransform()}). */
    protected Matrix42 getDefaultTransform() {
        return createDefaultTransform();
    }

    /** Reads the item's settings from its parameter lines; by default as {@link #loadFromLines}. */
    public void parseProperties(List<String> lines, Context3 context) {
        loadFromLines(lines, context);
    }

    /** Paints the item's 2D overlay in the view: its axes. */
    public void paint(AppearanceFactory af, java.awt.Graphics2D g) {
        drawAxes(af, g);
    }

    /** The points of a part of the item (the corners of a face, the ring of a section); a plain item has none. */
    public FloatPoint3[] getPoints(int index, boolean unscaled) {
        return new FloatPoint3[0];
    }

    public ArrayList<FloatPoint3> getPointList(int index, boolean unscaled) {
        // The returned list is a new, changeable one.
        return new ArrayList<>(java.util.Arrays.asList(getPoints(index, unscaled)));
    }

    /** The sides around a tube shape's section and the steps along it; 0 for an item without one. */
    public int getInnerSides() {
        return 0;
    }

    public int getOuterSides() {
        return 0;
    }

    public int getInnerSteps() {
        return getInnerSides();
    }

    public int getOuterSteps() {
        return getOuterSides();
    }

    /** The item as input for the mesh tools: by default no mesh, placed by the item's world transform. */
    public Input buildInput(boolean includeModifiers, boolean variableHeight, double worldScale, int layers,
            double baseHeight, boolean overwriteName, boolean editable) {
        Input input = new Input(this);
        // The world transform includes the document's placement as well as the item's own.
        input.setTransform(new Matrix4(getGlobalTransform()));
        return input;
    }

    // ---- saving and loading ----

    /** Writes the item's own data (its body, without the type header): by default its name, colour, alpha and metadata. */
    public void writeData(Exporter2 exporter) {
        save(exporter);
    }

    /** The body writer under its other name; items override either. */
    public void save(Exporter2 exporter) {
        try {
            // A write error is only logged; the caller is not told of it.
            writeTo(exporter.getOutput());
        } catch (IOException e) {
            Log.logger.error("can't write " + getName() + ": " + e.getMessage());
        }
    }

    /**
     * Writes the whole item as {@link DiagramReader#read(DataInputStream, Campaign, String, String, java.nio.file.Path)}
     * reads it back: its type id, then its data.
     */
    public void writeNode(Exporter2 exporter) {
        try {
            // If the type id cannot be written, the body is not written either, so the stream
            // never holds a body without its header.
            exporter.getOutput().writeInt(getTypeId());
        } catch (IOException e) {
            Log.logger.error("can't write " + getName() + ": " + e.getMessage());
            return;
        }
        writeData(exporter);
    }

    /** Writes the item's own data under its other name (the counterpart of {@link #read}); items override either. */
    public void write(Exporter2 exporter) {
        writeData(exporter);
    }

    /** Reads the item's settings from the text lines {@link #toLines()} wrote ("key=value"; other lines are skipped). */
    public void loadFromLines(List<String> lines, Context3 context) {
        for (String line : lines) {
            // The line is split at the first '=': "a=b=c" gives key "a" and value "b=c". Lines
            // without '=', or starting with it, are skipped.
            int at = line.indexOf('=');
            if (at <= 0) {
                continue;
            }
            String key = line.substring(0, at);
            String value = line.substring(at + 1);
            // The name is set directly without marking a change. The metadata is not cleared
            // first, so lines merge into what is already there.
            if (key.equals("name")) {
                name = value;
            } else if (!key.equals("type")) {
                metadata.put(key, value);
            }
        }
    }

    // ---- the node tree (AbstractNode) ----

    /** Hidden in the node tree's sense: the item's own visibility (one state, not a second flag). */
    @Override
    public boolean isHidden() {
        return !isVisible();
    }

    /** Shows or hides the item in the panorama view; with refresh it counts as changed and is redrawn. */
    @Override
    public void setPovVisible(boolean visible, boolean refresh) {
        visibleInPov = visible;
        if (refresh) {
            touch();
        }
    }

    /** Shows or hides the item in the top (map) view; with refresh it counts as changed and is redrawn. */
    @Override
    public void setTopViewVisible(boolean visible, boolean refresh) {
        visibleInTopView = visible;
        if (refresh) {
            touch();
        }
    }

    /** Shows or hides the item in the 3D view; with refresh it counts as changed and the 3D views draw it again. */
    @Override
    public void set3DVisible(boolean visible, boolean refresh) {
        visibleIn3D = visible;
        if (refresh) {
            touch();
            // A 3D change is also recorded for the campaign, so the 3D views draw the item again.
            // The other views rely on touch alone.
            new ChangeRecorder(getCampaign()).record(ChangeKind.DRAWN_ON_3D_MODIFIED, null, false, this);
        }
    }

    /** Shown in a view of the kind: visible, and not hidden there by the view's own switch. */
    @Override
    public boolean isVisibleIn(Measure2 viewType) {
        // Both the view's own switch and the overall visibility must be on. An unknown view kind
        // uses the overall visibility only.
        if (viewType == Measure2.POV)
            return visibleInPov && isVisible();
        if (viewType == Measure2.TOP_VIEW)
            return visibleInTopView && isVisible();
        if (viewType == Measure2.VIEW3D)
            return visibleIn3D && isVisible();
        return isVisible();
    }

    /** Shows or hides the item; markModified marks it changed. */
    @Override
    public void setVisible(boolean visible, boolean markModified) {
        setVisible(visible);
        if (markModified) {
            touch();
        }
    }

    /** Another item may be linked to this one (as its link target, see {@link #setLink(Node7)}). */
    @Override
    public boolean canLink(AbstractNode node) {
        // Only another item can be linked, never the item itself.
        return node instanceof Node7 && node != this;
    }

    /** Selects (button set) or deselects the item; record is kept for the callers' undo. */
    @Override
    public void setState(boolean button, boolean record) {
        setSelected(button);
    }

    /** A node moving away from this one: an item holds no tree nodes below it unless it takes children. */
    @Override
    protected boolean canAttachChild(AbstractNode o) {
        return acceptsChildren();
    }

    /** A node moving under this one: only items that take children accept it. */
    @Override
    protected boolean canRemoveChild(AbstractNode o) {
        return acceptsChildren();
    }
}
