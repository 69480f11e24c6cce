package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Transform3D;

/**
 * Base class of the items of a scene (shapes, groups, measurements, imported parts) that a
 * campaign holds. It carries the item's name, id, colour, flags, state, metadata and the
 * document that holds it; subclasses give the geometry.
 */
public abstract class Node7 implements Archive, EntityFilter, EvalContext {

    /** The transform of an item that is not moved. */
    public static final Transform3D IDENTITY_TRANSFORM = new Transform3D();

    /** Draws the helper geometry of the items (debugging). */
    public static boolean debugDraw = false;

    /** Whether items are shown at all. */
    public static boolean enabled = true;

    private static boolean flag;

    private static final String[] TYPE_NAMES = {
            "Item", "Point", "Line", "Polygon", "Box", "Sphere", "Cylinder", "Cone", "Mesh", "Group",
            "Cloud", "Elbow", "Label", "Image", "Route"};

    /** State bits of {@link #hasState(byte)}. */
    public static final byte STATE_VISIBLE = 0;
    public static final byte STATE_SELECTED = 1;
    public static final byte STATE_LOCKED = 2;
    public static final byte STATE_MARKED = 3;
    public static final byte STATE_READY = 4;
    public static final byte STATE_CHECKED = 5;
    public static final byte STATE_BOUND = 6;
    public static final byte STATE_RESOLVED = 7;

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
    private final Map<String, Object> metadata = new LinkedHashMap<>();
    private Node7 link;

    protected Node7(AppContext3 context, Campaign campaign) {
        this.context = context;
        this.campaign = campaign;
        this.id = nextId();
        this.created = new Date();
    }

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
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "Item " + type;
    }

    public static String getTypeName(Integer type) {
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
        this.name = name == null ? "" : name;
        if (notify) {
            touch();
        }
    }

    public String getNameValue() {
        return name;
    }

    public String getLabel() {
        return text != null && !text.isEmpty() ? text : name;
    }

    public String getTitle() {
        return getLabel();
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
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

    // ---- owners ----

    public Campaign getCampaign() {
        return campaign;
    }

    /** The campaign that gives the item its layer. */
    public Campaign getLayerInfo() {
        return campaign;
    }

    public AppContext3 getContext() {
        return context;
    }

    public Document3 getDocument() {
        return document;
    }

    public void setDocument(Document3 document) {
        this.document = document;
    }

    /** The number of documents above the item. */
    public int getDepth() {
        int depth = 0;
        for (Document3 d = document; d != null; d = d.getParentDocument()) {
            depth++;
        }
        return depth;
    }

    /** The document that holds the item, or null. */
    public Archive getContainer() {
        return document;
    }

    public Archive getParent() {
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

    /** The margin to keep around the item when the view fits it, as a part of its size. */
    public double getMargin(double defaultMargin) {
        return defaultMargin;
    }

    // ---- state ----

    public boolean hasState(byte bit) {
        return (state & (1 << bit)) != 0;
    }

    public void setState(byte bit, boolean on) {
        state = on ? state | (1 << bit) : state & ~(1 << bit);
    }

    public boolean isVisible() {
        return enabled && hasState(STATE_VISIBLE);
    }

    public void setVisible(boolean visible) {
        setState(STATE_VISIBLE, visible);
    }

    public boolean isSelected() {
        return hasState(STATE_SELECTED);
    }

    public void onSelected() {
        setState(STATE_SELECTED, true);
    }

    public void onDeselected() {
        setState(STATE_SELECTED, false);
    }

    public boolean isSelectable() {
        return isVisible() && !hasState(STATE_LOCKED);
    }

    public boolean isMarked() {
        return hasState(STATE_MARKED);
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

    public boolean isGroup() {
        return false;
    }

    public boolean isSolid() {
        return false;
    }

    public boolean isValid() {
        return true;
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

    public void setAttribute(String key, Object value, boolean notify) {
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
}
