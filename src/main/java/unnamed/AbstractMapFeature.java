/*
 * Holds one map feature: a required source ImplicitFunction, an optional style, on/highlight flags
 * and a layer, plus a transform kept in step with its inverse. When the source is itself a Node7,
 * asMap() exposes it and the constructor keeps that node's base as map. Transforms work in three
 * steps: saveTransform copies map's matrix into savedTransform. applyTransform sets the transform
 * and writes the saved matrix back as the MATRIX property. resetTransform drops both and copies
 * the source node's matrix onto map. Hit tests go to the source with this style merged in, and
 * subclasses supply the kind and style string that updateStyle writes.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.Objects;
import java.util.function.Predicate;

public abstract class AbstractMapFeature {
    @NotNull
    protected final ImplicitFunction source;
    /**
     * Set once in the constructor to the base of the node asMap() returns, so it is null whenever
     * asMap() gives null.
     */
    protected final Node7 map;
    private Archive layer;
    @Nullable
    protected final Options2 style;
    @Nullable
    protected TreeLoader.Surface transform;
    /**
     * Kept alongside transform by setTransform: built from the same surface and then inverted.
     */
    @Nullable
    protected TreeLoader.Ray inverseTransform;
    /**
     * Matrix captured from map by saveTransform; applyTransform writes it back to map and
     * resetTransform drops it.
     */
    @Nullable
    protected TreeLoader.Surface savedTransform;
    protected boolean enabled;

    private boolean highlighted;

    private static final String sourceMessage = decode("");

    /**
     * A non-null surface is stored as a new Surface built from it, and inverseTransform becomes a
     * Ray built from the same surface with invert() called on it; a null surface clears both
     * fields.
     */
    public void setTransform(TreeLoader.Surface surface) {
        Flags4[] flags = Hooks.getFlags();
        if (surface == null) {
            this.transform = null;
            this.inverseTransform = null;
            if (flags == null) {
                return;
            }
        }

        this.transform = new TreeLoader.Surface(surface);
        this.inverseTransform = new TreeLoader.Ray(surface);
        this.inverseTransform.invert();
    }

    public void applyTransform(TreeLoader.Surface surface) {
        this.setTransform(surface);
        // Only a base node distinct from the source node receives the saved matrix. The property
        // is written from a Ray built from savedTransform, not from the surface just passed in, so
        // nothing is written until saveTransform has run.
        if (this.map != null && this.map != this.asMap()) {
            if (this.savedTransform != null && this.transform != null) {
                this.map.setProperty(GeometryProperty.MATRIX, new TreeLoader.Ray(this.savedTransform), false);
            }
        }
    }

    public TreeLoader.Surface getTransform() {
        return this.transform;
    }

    public TreeLoader.Ray getInverseTransform() {
        return this.inverseTransform;
    }

    public void saveTransform() {
        if (this.map != null) {
            this.savedTransform = this.map.getMatrix();
        }
    }

    public void clearSavedTransform() {
        this.savedTransform = null;
    }

    public TreeLoader.Surface getSavedTransform() {
        return this.savedTransform;
    }

    public void resetTransform() {
        this.clearSavedTransform();
        this.setTransform(null);
        // Copies the source node's current matrix onto the distinct base node and refreshes it, so
        // the base matches the source node again.
        if (this.map != null && this.map != this.asMap()) {
            this.map.setMatrix(this.asMap().getMatrix());
            this.map.refresh();
        }
    }

    public ImplicitFunction getSource() {
        return this.source;
    }

    public void setEnabled(boolean bl) {
        this.enabled = bl;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Node7 getMap() {
        return this.map;
    }

    /** The feature's region as a map node: the box of its map item in the model's coordinates (identity frame); null without an item. */
    public MapFeatureNode getNode() {
        if (this.map == null) {
            return null;
        }
        MapFeatureNode node = new MapFeatureNode();
        node.getBounds().include(this.map.getBounds());
        return node;
    }

    public abstract boolean isClosed();

    public abstract AbstractMapFeature withSource(ImplicitFunction var1);

    @Nullable
    public Options2 getStyle() {
        return this.style;
    }

    protected AbstractMapFeature(@NotNull ImplicitFunction implicitFunction, @Nullable Options2 options2) {
        // The source must be assigned before asMap() runs on the next line, since asMap reads it;
        // a null source makes requireNonNull throw NullPointerException.
        this.source = Objects.requireNonNull(implicitFunction, sourceMessage);
        Node7 node7 = this.asMap();
        this.map = node7 != null ? node7.getBase() : null;
        this.style = options2;
        this.enabled = true;
        this.highlighted = false;
    }

    protected abstract String toStyleString(boolean var1);

    protected abstract String getKind();

    public void updateStyle(boolean bl, boolean bl2) {
        Flags4[] flags = Hooks.getFlags();
        Node7 node7 = this.asMap();
        if (node7 == null) {
            return;
        }

        // With bl true the attribute named by getKind() is set to toStyleString(true), otherwise
        // it is removed; bl2 is passed through unchanged to both calls.
        if (bl) {
            node7.setAttribute(this.getKind(), (Object)this.toStyleString(bl), bl2);

            if (flags == null) {
                return;
            }
        }

        node7.removeAttribute(this.getKind(), bl2);
    }

    public int getLevel() {
        // The cast truncates the node's level if it is fractional, e.g. 2.9 gives 2; without a map
        // the level is 0.
        return this.map != null ? (int) this.map.getLevel() : 0;
    }

    @Deprecated
    public Node7 asMap() {
        Flags4[] flags = Hooks.getFlags();
        ImplicitFunction implicitFunction;
        // The source counts as the map node only when it is itself a Node7.
        if ((implicitFunction = this.source) instanceof Node7) {
            Node7 node7 = (Node7)implicitFunction;

            if (flags == null) {
                return node7;
            }

        }
        return null;
    }

    public boolean contains(BoundingBox2 boundingBox2, Options2 options2) {
        if (this.source == null) {
            return false;
        }

        // The feature's own style is passed first and the caller's options second to
        // AppContext4.merge, and the box query built from them is matched against the source.
        return this.source.matches(ImplicitFunction.createQuery(boundingBox2, AppContext4.merge(this.getStyle(), options2)));
    }

    public boolean containsPoint(double d, double d2, double d3, Options2 options2) {
        if (this.source == null) {
            return false;
        }

        return this.source.containsPoint(d, d2, d3, AppContext4.merge(this.getStyle(), options2));
    }

    public Predicate<PointState> asFilter() {
        return this.source;
    }

    public abstract Object getAttribute(String var1);

    public boolean isDraggable() {
        return false;
    }

    protected boolean copyFrom(AbstractMapFeature other) {
        // Copying needs the very same source and style objects (reference equality). Only enabled
        // is taken over, while highlighted, layer and transforms stay as they are.
        if (this.source != other.source || this.style != other.style) {
            return false;
        }

        this.enabled = other.enabled;

        return true;

    }

    public Archive getLayer() {
        return this.layer;
    }

    public void setHighlighted(boolean bl) {
        this.highlighted = bl;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public void setLayer(Archive layer) {
        this.layer = layer;
    }

    // Decodes a string masked per character with a rotating seven-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) { // the table is empty: the string stays empty
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 76;
                    break;
                case 4:
                    mask = 75;
                    break;
                case 5:
                    mask = 107;
                    break;
                default:
                    mask = 34;
                    break;
            }
            // Each character is XORed with 35 ^ mask, the mask chosen by index % 7, e.g. index 8
            // uses case 1 (88); XOR with the same value twice restores the character.
            chars[index] = (char) (chars[index] ^ (35 ^ mask));
            index++;
        }
        return new String(chars).intern();
    }
}
