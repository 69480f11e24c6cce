package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Base of nodes whose properties ("features") are kept by name: values, on/off flags, a read-only switch,
 * a modified mark and the history of changes made with undo recording. It is the {@link EvalContext} of
 * such nodes: keys are {@link #streamFeatures()}, values {@link #getFeatureValue}, writes
 * {@link #setFeatureValue}, access {@link #getFeatureState}.
 */
public abstract class ConfigurableNode implements EvalContext {
    /** A change made with undo recording: the property and its value before. */
    public record Change(PropertyKey key, Object oldValue) {
    }

    /**
     * Insertion-ordered. Name-based values and features share this map, keyed by name.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Set<String> flags = new HashSet<>();
    private final List<Change> changes = new ArrayList<>();
    private boolean readOnly;
    private boolean modified;

    protected ConfigurableNode() {
    }

    /** Takes over the values, flags and read-only switch of another node. */
    protected void copyBaseState(ConfigurableNode other) {
        // Values and flags are replaced wholesale; the value objects are shared, not copied. The
        // undo history and the modified mark are not taken over.
        values.clear();
        values.putAll(other.values);
        flags.clear();
        flags.addAll(other.flags);
        readOnly = other.readOnly;
    }

    // ---- values by name

    /** @return the value of the named property, null when unset */
    public Object get(String name) {
        return values.get(name);
    }

    /**
     * Sets the value of the named property.
     * @param markModified whether the node counts as modified when the value changes
     */
    public void set(String name, Object value, boolean markModified) {
        // A null value removes the entry instead of storing null, so get returns null for both
        // cases. old is the previous value either way.
        Object old = value == null ? values.remove(name) : values.put(name, value);
        // Setting the same value does not mark the node. This only ever sets the mark to true, so
        // changing back to the original value still leaves the node modified.
        if (markModified && !java.util.Objects.equals(old, value)) {
            setModified(true);
        }
    }

    /** Switches the named flag on or off. */
    public void setFlag(String name, boolean on) {
        if (on) {
            flags.add(name);
        } else {
            flags.remove(name);
        }
    }

    /** @return whether the named flag is on */
    public boolean hasFlag(String name) {
        return flags.contains(name);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    // ---- what a kind of node shows in the tree and its menus; each kind overrides what it has

    /** @return the named value, the given fall-backs aside; null when unset */
    public Object getProperty(String name, String... fallbacks) {
        // The fallbacks are ignored here.
        return get(name);
    }

    public void setProperty(String name, Object value, boolean markModified) {
        set(name, value, markModified);
    }

    /** The entries of the node's pop-up menu. */
    public java.util.Collection<MenuEntry> getItems(MenuContext context) {
        return new ArrayList<>();
    }

    public String getModeName() {
        return "";
    }

    public String getModeLabel() {
        return "";
    }

    public String getKey() {
        // Defaults to the display name, so it changes when the name changes.
        return getDisplayName();
    }

    public String getCategory() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public long getSequence() {
        return 0L;
    }

    public boolean isEnabled() {
        // Enabled means not read-only.
        return !readOnly;
    }

    /** @return whether the named flag is on; {@code fallback} when the node keeps no flags */
    protected boolean hasFlag(String name, boolean fallback) {
        // A node with no flags at all answers fallback. Once any flag is on, a missing flag reads
        // false. For example, with flags {"hidden"}, hasFlag("x", true) is false.
        return flags.isEmpty() ? fallback : flags.contains(name);
    }

    public boolean hasOption(String name, boolean fallback) {
        return hasFlag(name, fallback);
    }

    public boolean isHidden() {
        return flags.contains("hidden");
    }

    public void setVisible(boolean visible, boolean markModified) {
        // Hiding adds the "hidden" flag. This makes the flag set non-empty, which changes what
        // hasFlag(name, fallback) returns for every other name.
        setFlag("hidden", !visible);
        if (markModified) {
            setModified(true);
        }
    }

    /** @return whether the node matches the filter: all of it, or only its visible part */
    public boolean isMatch(boolean all, boolean visibleOnly) {
        // all = true or visibleOnly = false match everything. Only all = false with visibleOnly =
        // true leaves out hidden nodes.
        return all || !visibleOnly || !isHidden();
    }

    /** @return whether the node dates from before {@code date} (inclusive when asked) */
    protected boolean isBefore(java.util.Date date, boolean inclusive) {
        return false;
    }

    /** The source of the node's changes, none by default. */
    protected ChangeSource getProperties() {
        return null;
    }

    /** The criteria the node selects by, none by default. */
    protected PropertyBag getCriteria() {
        return null;
    }

    /** @return the node's name (its {@link CommonProperty#NAME}), or its kind when it has none */
    public String getDisplayName() {
        Object name = getFeatureValue(CommonProperty.NAME);
        // A missing or empty name falls back to the simple class name. That name is "" for an
        // anonymous class.
        return name == null || name.toString().isEmpty() ? getClass().getSimpleName() : name.toString();
    }

    /** @return whether the node holds other nodes */
    public boolean isContainer() {
        return false;
    }

    /** @return how the node's properties may be edited unless a property says otherwise */
    public EditMode getDefaultEditMode() {
        // getFeatureState uses this for every property, ignoring key and value.
        return readOnly ? EditMode.READ_ONLY : EditMode.ENABLED;
    }

    // ---- features (properties by key)

    /** @return the properties of the node */
    public Stream<PropertyKey> streamFeatures() {
        // By default, every CommonProperty constant.
        return Stream.of(CommonProperty.values());
    }

    /** @return the value of a property, null when unset */
    public Object getFeatureValue(PropertyKey key) {
        // Looked up by key.name(), in the same map as get(String). A feature and a name-based
        // value with that name are the same entry.
        return values.get(key.name());
    }

    /**
     * Writes a property.
     * @param undo whether the change is recorded for undo
     * @return whether the value was taken (not on read-only nodes)
     */
    public boolean setFeatureValue(PropertyKey key, Object value, boolean undo) {
        // Read-only nodes reject the write and record nothing. set(String, …) itself does not
        // check readOnly.
        if (readOnly) {
            return false;
        }
        // The old value is taken before the write, for the undo record.
        Object old = getFeatureValue(key);
        set(key.name(), value, true);
        if (undo) {
            // Recorded even when the new value equals the old one.
            recordChange(key, old);
        }
        return true;
    }

    /** @return the value of a property as text, empty when unset */
    public String getFeatureText(PropertyKey key) {
        Object value = getFeatureValue(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** @return how a property may be edited */
    public EditMode getFeatureState(PropertyKey key, Object value) {
        return getDefaultEditMode();
    }

    /** Records a change for undo. */
    protected void recordChange(PropertyKey key, Object oldValue) {
        // The history only grows in this class; nothing here removes entries.
        changes.add(new Change(key, oldValue));
    }

    /** @return the changes recorded for undo, oldest first */
    public List<Change> getChanges() {
        return Collections.unmodifiableList(changes);
    }

    // ---- visitors

    /** Lets a menu group take this node as an entry. */
    public boolean acceptVisitor(EntryGroup visitor) {
        return dispatchVisitor(visitor, this);
    }

    /** Adds the node as an entry of the menu group. */
    protected static boolean dispatchVisitor(EntryGroup visitor, ConfigurableNode node) {
        if (visitor == null || node == null) {
            return false;
        }
        // The node's display name is its label in the menu.
        visitor.addItem(node, new LiteralMessage(node.getDisplayName()));
        return true;
    }

    /**
     * Hidden string tables of the subclasses stay hidden: nothing is decoded, the entries stay unset.
     * @return the offset after the entries (unchanged)
     */
    protected static int unpack(String packed, char firstLength, int key, String[] out, int offset) {
        return offset;
    }

    // ---- EvalContext

    @Override
    public Stream<PropertyKey> propertyKeys() {
        return streamFeatures();
    }

    @Override
    public Object getValueFor(PropertyKey key) {
        return getFeatureValue(key);
    }

    @Override
    public boolean setValueFor(PropertyKey key, Object value, boolean notify) {
        // notify decides here whether the change is recorded for undo.
        return setFeatureValue(key, value, notify);
    }

    @Override
    public EditMode resolveState(PropertyKey key, Object value) {
        return getFeatureState(key, value);
    }

    @Override
    public String getValueText(PropertyKey key) {
        return getFeatureText(key);
    }
}
