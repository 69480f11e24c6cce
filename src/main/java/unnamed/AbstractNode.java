package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * A hierarchical node
 *
 */
@Deprecated
public abstract class AbstractNode extends ConfigurableNode {

    /** The UI entity associated with the node. */
    @Nullable
    protected Campaign context;

    /** The camera-to-world matrix of the viewpoint saved with the node (a jump to it restores the view), null while none is saved. */
    @Nullable
    protected geom.Matrix4 viewMatrix;

    /** The point the camera turned about in the viewpoint saved with the node, null while none is saved. */
    @Nullable
    protected geom.DoublePoint3 pivot;

    private static final String[] STRINGS;

    static {
        final String[] strings = new String[14];
        setOrdinalCache(new int[2]);
        final int count = unpack("", '\u0011', 52, strings, 0);
        unpack("", '\u0014', 38, strings, count);
        STRINGS = strings;
    }

    /**
	 * Creates a node without context
	 */
    protected AbstractNode() {
        super();
    }

    /**
	 * Constructor
	 * @param c 	the associated UI entity
	 */
    protected AbstractNode(@Nullable Campaign c) {
        context = c;
    }

    /**
	 * Updates this object from another
	 * @param node 	the other object
	 */
    protected void copyStateFrom(AbstractNode node) {
        super.copyBaseState(node);
        context = node.context;
    }

    /** @return the camera-to-world matrix of the viewpoint saved with the node, null while none is saved */
    @Nullable
    public geom.Matrix4 getViewMatrix() {
        return viewMatrix;
    }

    /** @return the point the camera turned about in the viewpoint saved with the node, null while none is saved */
    @Nullable
    public geom.DoublePoint3 getPivot() {
        return pivot;
    }

    /**
	 * Lists the features associated to the Node,
	 * including ItemActions
	 */
    @Override
    public Stream<PropertyKey> streamFeatures() {
        return Stream.concat(super.streamFeatures(), Stream.of(ItemAction.values()));
    }

    /**
	 * Set the value associated with a feature. This is intended for listing and
	 * for use in dialogs.
	 * @param key 	A feature key
	 * @param value 	a feature value
	 * @param undo	true to log the action to the undo stack
	 * @return 		false, if the value could not be set
	 */
    @Override
    public boolean setFeatureValue(PropertyKey key, Object value, boolean undo) {
        final int[] flags = getOrdinalCache();
        final ItemAction a = key.as(ItemAction.class);
        if (a == null) return super.setFeatureValue(key, value, undo);
        final Object oldvalue = getFeatureValue(key);
        switch(a) {
            case PATH_NAME:
            case PATH_TYPE:
            case PARENT:
                return true;
            case LOCALIZE:
            case FOLLOW_LINK:
                return false;
            case SHOWNAME:
                if (value instanceof Boolean) {
                    setState(((Boolean) value).booleanValue(), undo);
                    if (flags != null) {
                        recordChange(key, oldvalue);
                        return true;
                    }
                }
                return false;
            case REMOVE:
                AppContext3.getCurrent().removeSelection();
                if (flags == null) break;
                recordChange(key, oldvalue);
                return true;
        }
        Log.LOGGER.error(STRINGS[5] + getClass().getSimpleName() + STRINGS[4] + key + "");
        return false;
    }

    /**
	 * Get the value associated with a feature. This is intended for listing and
	 * for use in dialogs.
	 * @param key 	A standard property key
	 * @return the value associated with the key
	 */
    @Override
    public Object getFeatureValue(PropertyKey key) {
        final ItemAction a = key.as(ItemAction.class);
        if (a == null) return super.getFeatureValue(key);
        switch(a) {
            case FOLLOW_LINK:
                return null;
            case LOCALIZE:
                return null;
            case PARENT:
                return getParent();
            case PATH_NAME:
                return collectPath(CommonProperty.NAME);
            case PATH_TYPE:
                return listPath();
            case REMOVE:
                return null;
            case SHOWNAME:
                return isSelected();
        }
        Log.LOGGER.error(STRINGS[6] + getClass().getSimpleName() + STRINGS[8] + key + "");
        return null;
    }

    /**
	 * Get the text associated with a feature. This is intended for listing.
	 * @param key 	A standard property key
	 * @return the string representation of the value associated with the key
	 */
    @Override
    public String getFeatureText(PropertyKey key) {
        final ItemAction a = key.as(ItemAction.class);
        if (a == null) return super.getFeatureText(key);
        switch(a) {
            case SHOWNAME:
                return Objects.toString(Boolean.valueOf(isSelected()));
        }
        Log.LOGGER.error(STRINGS[5] + getClass().getSimpleName() + STRINGS[1] + key + "");
        return null;
    }

    /**
	 * Specifies the editing capabilities of the key
	 * @param key 	A standard property key
	 * @param o 	a feature value
	 * @return the editing mode associated with the key
	 */
    @Override
    public EditMode getFeatureState(PropertyKey key, Object o) {
        final ItemAction a = key.as(ItemAction.class);
        if (a == null) return super.getFeatureState(key, o);
        switch(a) {
            case LOCALIZE:
                return EditMode.ENABLED;
            case SHOWNAME:
            case FOLLOW_LINK:
                return EditMode.ENABLED;
        }
        return getDefaultEditMode();
    }

    /**
	 * Accepts a visitor
	 * @param visitor 	the visitor
	 * @return true, if the visitor was accepted
	 */
    @Override
    public boolean acceptVisitor(EntryGroup visitor) {
        return dispatchVisitor(visitor, this);
    }

    /**
	 * Gets the parent node
	 * @return the parent node, or null
	 */
    public abstract AbstractNode getParent();

    public abstract boolean canLink(AbstractNode node);

    /**
	 * Gets the selection state of the node
	 * @return true if the node is selected
	 */
    public abstract boolean isSelected();

    /**
	 * Sets the state of the node
	 * @param button 	the new state
	 * @param record 	whether the change is recorded
	 */
    public abstract void setState(boolean button, boolean record);

    protected abstract boolean isReady();

    /**
	 * Checks whether the node is a dummy
	 * @return true, if the node is a dummy
	 */
    public boolean isDummy() {
        return false;
    }

    /**
	 * Get the topmost node of the chain of dummy nodes starting at this node
	 * @return the topmost dummy node, or null if this node is not a dummy
	 */
    public AbstractNode findTopmostEnabled() {
        AbstractNode h = this;
        while (h.isDummy()) {
            final AbstractNode k = h.getParent();
            if (k == null || !k.isDummy()) return h;
            h = k;
        }
        return null;
    }

    /**
	 * Walks up while the parent is a dummy, stopping at a top-level document node
	 * @return the node below the first non-dummy parent, or null if there is no parent
	 */
    public AbstractNode findTopmostVisible() {
        AbstractNode e = this;
        for (;;) {
            final AbstractNode n = e.getParent();
            if (n == null) {
                return null;
            }
            if (!n.isDummy() || Document3.isTopLevel(e)) {
                return e;
            }
            e = n;
        }
    }

    /**
	 * Checks whether findTopmostEnabled finds a node
	 * @return true, if a node is found
	 */
    public boolean hasTopmost() {
        return findTopmostEnabled() != null;
    }

    /**
	 * Get the options component
	 * @return the options component
	 */
    public Context3 getSettings() {
        return context != null ? context.getContext() : null;
    }

    /**
	 * Get the repository component
	 * @return the repository component
	 */
    public ProjectSettings getRepository() {
        return context != null ? context.getProjectSettings() : null;
    }

    /**
	 * Get the Library component where the project is loaded
	 * @return the Library component where the project is loaded
	 */
    public Library getSession() {
        return context != null ? context.getLibrary() : null;
    }

    /**
	 * Get the Project which contains this node
	 * @return the Project which contains this node
	 */
    public Campaign getContext() {
        return context;
    }

    /**
	 * Gets the label of the type of node
	 * @return the type label
	 */
    public String getTypeLabel() {
        return isContainer() ? STRINGS[2] : STRINGS[10];
    }

    /**
	 * Called on the old parent when a node is moved.
	 * @param o 	the other Node
	 * @return true on success
	 */
    protected abstract boolean canAttachChild(AbstractNode o);

    /**
	 * Called on the new parent when a node is moved, and on the old parent if that fails.
	 * @param o 	the other Node
	 * @return true on success
	 */
    protected abstract boolean canRemoveChild(AbstractNode o);

    /**
	 * Moves this node under another node
	 * @param o 	the other Node
	 * @return false if the node could not be moved
	 */
    public boolean attachChild(AbstractNode o) {
        if (o == null) return false;
        final AbstractNode n = getParent();
        if (n != null && !n.canAttachChild(this)) Log.LOGGER.error(STRINGS[9] + getDisplayName() + STRINGS[0] + n.getDisplayName());
        if (!o.canRemoveChild(this)) {
            Log.LOGGER.error(STRINGS[12] + getDisplayName() + STRINGS[7] + o.getDisplayName());
            if (n != null) n.canRemoveChild(this);
            return false;
        }
        setModified(true);
        final Context3 c = getSettings();
        if (c != null) {
            c.markModified(true);
        }
        return true;
    }

    /**
	 * Return the path to this node
	 * @param key 	the feature whose text is used for each node
	 * @return the list of texts from the root down to this node
	 */
    @NotNull
    public List<String> collectPath(PropertyKey key) {
        if (key == null) {
            Log.LOGGER.error(STRINGS[13]);
            return new ArrayList<String>();
        }
        final String s = getFeatureText(key);
        final List<String> list = getParent() == null ? new ArrayList<String>() : getParent().collectPath(key);
        list.add(s);
        return list;
    }

    @SuppressWarnings("synthetic-access")
    private List<String> listPath() {
        final RuleSetManager h = RuleSetManager.getInstance();
        final PropertyKey key = h.resolveItem(STRINGS[3], this);
        if (key == null) {
            Log.LOGGER.error(STRINGS[11]);
            return new ArrayList<String>();
        }
        return collectPath(key);
    }

    private static volatile int[] switchMap;

    private static int[] ordinalCache;

    public static void setOrdinalCache(int[] ordinalCache) {
        AbstractNode.ordinalCache = ordinalCache;
    }

    public static int[] getOrdinalCache() {
        return ordinalCache;
    }

    static int[] getSwitchMap() {
        try {
            final int[] map = switchMap;
            if (map != null) return map;
        } catch (final NoSuchFieldError e) {
            throw e;
        }
        final int[] m = new int[ItemAction.values().length];
        try {
            m[ItemAction.FOLLOW_LINK.ordinal()] = 6;
        } catch (final NoSuchFieldError k) {
        }
        try {
            m[ItemAction.LOCALIZE.ordinal()] = 4;
        } catch (final NoSuchFieldError k) {
        }
        try {
            m[ItemAction.PARENT.ordinal()] = 3;
        } catch (final NoSuchFieldError k) {
        }
        try {
            m[ItemAction.PATH_NAME.ordinal()] = 1;
        } catch (final NoSuchFieldError k) {
        }
        try {
            m[ItemAction.PATH_TYPE.ordinal()] = 2;
        } catch (final NoSuchFieldError k) {
        }
        try {
            m[ItemAction.REMOVE.ordinal()] = 7;
        } catch (final NoSuchFieldError k) {
        }
        try {
            m[ItemAction.SHOWNAME.ordinal()] = 5;
        } catch (final NoSuchFieldError k) {
        }
        switchMap = m;
        return m;
    }

    /**
	 * Decodes a packed string table into out, starting at count. Every segment
	 * after the first is preceded by a character holding its length.
	 * @return the new count
	 */
    private static int unpack(final String packed, final int firstLength, final int key, final String[] out, int count) {
        int length = firstLength;
        int pos = 0;
        if (packed.isEmpty()) return count;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(final String s, final int key) {
        final char[] c = s.toCharArray();
        int i = 0;
        do {
            final int k;
            switch (i % 7) {
                case 0:
                    k = 94;
                    break;
                case 1:
                    k = 39;
                    break;
                case 2:
                    k = 26;
                    break;
                case 3:
                    k = 19;
                    break;
                case 4:
                    k = 60;
                    break;
                case 5:
                    k = 19;
                    break;
                default:
                    k = 37;
                    break;
            }
            c[i] = (char) (c[i] ^ (key ^ k));
            i++;
        } while (i < c.length);
        return new String(c).intern();
    }
}
