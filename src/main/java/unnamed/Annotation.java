/*
 * Holds the state of one picked or annotated point in a 3D view. That state includes a shape
 * point, the geometry, scene, anchor and scale used for hit matching, a list of Hit items, legacy
 * references and pick options. The matching methods return false without calling Matcher2 when
 * their input or geometry is null; otherwise they hand their arguments to Matcher2 together with
 * this object. reset clears nearly every field, and copyFrom calls reset before taking over
 * another instance's values, so copying from null leaves a cleared object. The static drawShape
 * picks a colour and marker size by comparing its mode with entries of the shared string table.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geom.DoublePoint3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class Annotation {
    public static final String textA;
    public static final String textB;
    public static final String textC;
    /**
     * Marker size for the normal dot; haloSize (12) is drawn behind it to form a ring 3 units
     * wider.
     */
    private static final int pointSize = 9;
    private static final int haloSize = 12;
    private static final Color colorDefault;
    private static final Color colorMid;
    private static final Color colorHigh;
    private static final Color colorWarn;


    /**
     * Final and never null: reset and copyFrom refill this same list, so a list returned by
     * getItems stays current.
     */
    @NotNull
    private final List<Hit> items = new ArrayList<>();

    /**
     * True only while a shape point is set; geometry does not count here.
     */
    public boolean hasShape() {
        if (shape != null) {
            return true;
        }
        return false;
    }

    public DoublePoint3 geometry = null;

    public double scale = 0;

    public AppearanceFactory scene = null;

    public DoublePoint3 anchor = null;

    public boolean visible = false;

    public boolean locked = false;

    public String label = null;

    public DoublePoint3 bounds = null;

    private DoublePoint3 shape = null;

    /** Stores a copy of the given point, or clears the shape when null. */
    public void setShape(DoublePoint3 shape) {
        this.shape = shape != null ? new DoublePoint3(shape) : null;
    }

    public DoublePoint3 getShape() {
        return shape;
    }

    public Object tag = null;

    /**
     * The item stored by setPrimaryItem; getItem returns it only when no secondary item is set.
     */
    @Nullable
    private Hit primaryItem = null;

    private Hit secondaryItem = null;

    public Object userData = null;

    public Object extra = null;

    @Nullable
    public void setPrimaryItem(Hit _primaryItem) {
        primaryItem = _primaryItem;
    }

    public void setSecondaryItem(Hit _secondaryItem) {
        secondaryItem = _secondaryItem;
    }

    /** The secondary item takes precedence over the primary one. */
    @Nullable
    public Hit getItem() {
        return (secondaryItem != null) ? secondaryItem : primaryItem;
    }

    public Object getSource() {
        // Returns null only when pickState has been set to null, since it starts as a new
        // PickState.
        return (pickState != null) ? pickState.getDetail() : null;
    }

    @Deprecated
    public Object legacyTextA = null;

    @Deprecated
    public Object legacyTextB = null;

    @Deprecated
    public LegacyOwner legacyOwner = null;

    /**
     * reset and copyFrom update this object in place rather than replacing it, so outside
     * references to it stay attached.
     */
    public PickState pickState = new PickState();

    public DoublePoint3 startPoint = null;

    public DoublePoint3 endPoint = null;

    /** pick options the result hands on to the pick that applies it (as ViewState carries them) */
    public boolean allowWholeNetwork = false;
    public boolean fixatePatch = false;
    public String mobilitySigma = null;
    public Object originPanel = null;

    public boolean highlighted = false;
    public boolean dirty = false;

    public Annotation(AppearanceFactory scene) {
        this.scene = scene;
    }

    /**
     * Scene is cleared too, so an annotation must get a scene again before matching or drawing.
     * The primary item, secondary item and highlighted keep their values.
     */
    public void reset() {
        geometry = null;
        scale = 0;
        scene = null;
        anchor = null;
        visible = false;
        locked = false;
        label = null;
        bounds = null;
        shape = null;
        items.clear();

        tag = null;
        userData = null;
        extra = null;
        legacyTextA = null;
        legacyTextB = null;
        legacyOwner = null;
        startPoint = null;
        endPoint = null;
        allowWholeNetwork = false;
        fixatePatch = false;
        mobilitySigma = null;
        originPanel = null;
        pickState.reset();
        dirty = false;
    }

    public void copyFrom(Annotation other) {
        // Resetting first means a null source yields a fully cleared annotation rather than a
        // partial copy.
        reset();

        if (other == null) return;

        geometry = other.geometry;
        scale = other.scale;
        scene = other.scene;
        anchor = other.anchor;
        visible = other.visible;
        locked = other.locked;
        label = other.label;
        bounds = other.bounds;
        // Plain assignment shares the other annotation's point object, unlike setShape.
        shape = other.shape;
        tag = other.tag;


        // The list itself stays this annotation's own, but the Hit objects inside are shared with
        // the source.
        items.clear();
        items.addAll(other.items);
        userData = other.userData;
        extra = other.extra;
        legacyTextA = other.legacyTextA;
        legacyTextB = other.legacyTextB;
        legacyOwner = other.legacyOwner;
        // Copies into the existing pickState so its identity is kept.
        pickState.copyFrom(other.pickState);
        startPoint = other.startPoint;
        endPoint = other.endPoint;
        allowWholeNetwork = other.allowWholeNetwork;
        fixatePatch = other.fixatePatch;
        mobilitySigma = other.mobilitySigma;
        originPanel = other.originPanel;
        highlighted = other.highlighted;
        dirty = other.dirty;
    }

    @Override
    public String toString() {
        String CR = "\n";
        // Starts from a fixed table entry and appends each optional part only when its field is
        // set. A legacy text that is not a Node7 adds only its prefix. An owner without a name
        // source falls back to stringTable[2]. Each item then goes on its own line.
        String ans = stringTable[6];

        if (shape != null) {
            ans += stringTable[4] + String.valueOf(shape) + stringTable[3] + dirty + "";
        }

        if (legacyTextA != null) {
            ans += stringTable[1] + ((legacyTextA instanceof Node7) ? ((Node7) legacyTextA).getDescription() : "");
        }

        if (legacyTextB != null) {
            ans += stringTable[8] + ((legacyTextB instanceof Node7) ? ((Node7) legacyTextB).getDescription() : "");
        }

        if (legacyOwner != null) {
            ans += stringTable[9] + ((legacyOwner.getOwner() != null) ? legacyOwner.getOwner().getName() : stringTable[2]);
        }

        if (!CollectionUtil.isNullOrEmpty(items)) {
            for (Hit item : items) {
                ans += CR + item.toString();
            }
        }

        return ans;
    }

    public boolean hasAnyData() {
        // Items, geometry and the pick state are not considered; only the shape and the three
        // legacy fields count.
        if (shape != null || legacyTextA != null || legacyTextB != null || legacyOwner != null) {
            return true;
        }
        return false;
    }


    /**
     * Returns false for a null or empty list or when geometry is unset. Otherwise Matcher2
     * decides, given the geometry, all clicked points, the scene, anchor and scale, with null in
     * the third position.
     */
    public boolean applyToList(List<DoublePoint3> clickedUnsorted, boolean isWorldAlignedContext) {
        if (CollectionUtil.isNullOrEmpty(clickedUnsorted)) {
            return false;
        }

        if (geometry == null) {
            return false;
        }

        return Matcher2.matchesPoints(geometry, clickedUnsorted, null, isWorldAlignedContext, scene, anchor, scale, this);
    }

    /**
     * Checks the given point against this annotation's shape.
     */
    public boolean matchesPoint(DoublePoint3 clicked) {
        if (clicked == null) {
            return false;
        }

        if (geometry == null) {
            return false;
        }

        return Matcher2.matchesPoint(shape, clicked, scene, scale, this);
    }

    public boolean matchesSegment(DoublePoint3 segStart, DoublePoint3 segEnd) {
        if (segStart == null || segEnd == null) {
            return false;
        }

        if (geometry == null) {
            return false;
        }

        // The segment and bounds variants pass the same arguments, including the fixed true flag
        // and the anchor; they differ only in which Matcher2 check runs.
        return Matcher2.matchesSegment(shape, segStart, segEnd, null, true, scene, anchor, scale, this);
    }

    public boolean matchesSegmentBounds(DoublePoint3 segStart, DoublePoint3 segEnd) {
        if (segStart == null || segEnd == null) {
            return false;
        }

        if (geometry == null) {
            return false;
        }

        return Matcher2.matchesSegmentBounds(shape, segStart, segEnd, null, true, scene, anchor, scale, this);
    }

    /**
     * Does nothing for a null point or a null scene factory, but mode must not be null because
     * equals is called on it. In the halo mode a 12-size green dot is drawn first, then a 9-size
     * mid-green dot on top, leaving a green ring. Any mode matching none of the three table
     * entries falls through to gray.
     */
    public static void drawShape(DoublePoint3 result, String mode, AppearanceFactory at, Graphics2D g2) {
        if (result == null) {
            return;
        }
        if (at == null) {
            return;
        }
        double x = result.x;
        double y = result.y;
        double z = result.z;
        if (mode.equals(stringTable[5])) {
            FeatureFlags2.drawPoint(x, y, z, pointSize, at, g2, colorMid, null, true, false, null);
        } else if (mode.equals(stringTable[12])) {
            FeatureFlags2.drawPoint(x, y, z, pointSize, at, g2, colorWarn, null, true, false, null);
        } else if (mode.equals(stringTable[0])) {
            FeatureFlags2.drawPoint(x, y, z, haloSize, at, g2, colorHigh, null, true, false, null);
            FeatureFlags2.drawPoint(x, y, z, pointSize, at, g2, colorMid, null, true, false, null);
        } else {
            FeatureFlags2.drawPoint(x, y, z, pointSize, at, g2, colorDefault, null, true, false, null);
        }
    }

    /**
     * @return true when a shape is set and either legacy text or a primary item is present
     */
    public boolean hasShapeAndReference() {
        if (!hasShape()) {
            return false;
        }

        // Reads primaryItem directly rather than getItem, so a secondary item alone does not
        // satisfy this.
        return legacyTextA != null || primaryItem != null;
    }

    public List<Hit> getItems() {
        return items;
    }

    @NotNull
    public List<Archive> collectNodes() {
        // contains keeps only the first occurrence of each Archive in item order, at quadratic
        // cost. For example, sources A, B, A give [A, B]; items whose source is not an Archive are
        // skipped.
        ArrayList<Archive> ans = new ArrayList<>();
        for (Hit hit : items) {
            Object item = hit.getSource();
            if (item instanceof Archive) {
                Archive gn = (Archive) item;
                if (!ans.contains(gn)) {
                    ans.add(gn);
                }
            }
        }
        return ans;
    }

    public CaptureSource getOwnerHandle() {
        // Only the first item's tag is examined; it is returned when it is a PovPanel or
        // SceneView, otherwise null, including when there are no items.
        List<Hit> items = getItems();
        if (!items.isEmpty()) {
            Object tag = items.get(0).tag;
            if (tag instanceof PovPanel || tag instanceof SceneView) {
                return (CaptureSource) tag;
            }
        }

        return null;
    }

    private static final String[] stringTable;
    static {
        // Decodes the packed string table: each chunk is prefixed by its length
        String[] table = new String[13];
        int index = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int position = -1;
        // The first part is decoded with key 119, the second with key 31. Each character is XORed
        // with the key combined with a mask that cycles through seven values by the character's
        // position in its chunk.
        int key = 119;
        boolean secondPart = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] charArray = packed.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < charArray.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                charArray[k] = (char) (charArray[k] ^ (key ^ mask));
            }
            table[index++] = new String(charArray).intern();
            position += chunkLength;
            if (position < packedLength) {
                // The character after a chunk gives the length of the next chunk, and the loop's
                // increment skips past it.
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second packed part uses another key
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 5;
            position = -1;
            key = 31;
        }
        // Entries never written stay null, and the public texts below and the mode comparisons in
        // drawShape read them by fixed index.
        stringTable = table;

        textC = stringTable[7];
        textA = stringTable[11];
        textB = stringTable[10];

        colorDefault = Color.GRAY;
        // A darker green than colorHigh, so the inner dot stands out against the halo.
        colorMid = new Color(0, 180, 0);
        colorHigh = Color.GREEN;
        colorWarn = Color.YELLOW;
    }
}
