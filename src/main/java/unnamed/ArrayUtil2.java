package unnamed;

/**
 * The plane a view of one item looks at: the plane its contour slice is drawn on ({@link ContourGroup}) and the
 * camera is turned to ({@link SceneViewPanel}), and the debug flags of that drawing.
 */
public final class ArrayUtil2 {

    /** The view (canvas) this state is asked about. */
    private final AppearanceFactory view;

    /**
     * The kind of the view (the ordinal of its {@link Measure2} view type; 0 without a view); QuadPanel names it kind.
     * In a view from the scan position (POV) an item is edited on the frame it was drawn on.
     */
    public final int mode;
    public final int kind;

    public ArrayUtil2(AppearanceFactory view) {
        this.view = view;
        Measure2 type = view != null ? view.getMode() : null;
        // An ordinal, so reordering Measure2 changes mode. Without a view, 0 is the same value as
        // the first constant.
        this.mode = type != null ? type.ordinal() : 0;
        // Always equal to mode.
        this.kind = mode;
    }

    /** Whether the view looks from the scan position (POV), where items are edited on the frame they were drawn on. */
    public boolean isActive() {
        // Without a view, mode is 0, so this is true only if POV is Measure2's first constant.
        return mode == Measure2.POV.ordinal();
    }

    /** As {@link #isActive()}. */
    public boolean isBound() {
        return isActive();
    }

    /** As {@link #isActive()}. */
    public boolean isCached() {
        return isActive();
    }

    /** The frame the item is edited on in this view: the frame of its own image, else the one it was drawn on. */
    public Transform frameFor(RowNode item) {
        return item.getSourceTransform();
    }

    /** As {@link #frameFor}. */
    public Transform resolve(RowNode item) {
        return frameFor(item);
    }

    /** As {@link #frameFor}. */
    public Transform fetch(RowNode item) {
        return frameFor(item);
    }

    /** As {@link #frameFor}. */
    public Transform getTransformFor(RowNode item) {
        return frameFor(item);
    }

    /** Whether the view takes picks now: it has a canvas and the canvas is pickable. */
    public boolean canPick() {
        return view != null && view.isPickable();
    }

    /** The debug flags of the slice drawing; ContourGroup clears them in debug mode. */
    private static int[] flags = new int[0];

    public static void setFlags(int[] values) {
        // Copied so later changes to the caller's array do not reach the flags. Null gives an
        // empty array.
        flags = values != null ? values.clone() : new int[0];
    }

    /**
     * The plane of the item in that view mode: a copy of the item's frame, turned over when negated; null where there
     * is no item, no view mode or no frame.
     */
    public static Transform findTransform(RowNode source, String mode, boolean negated) {
        // An empty mode counts as no mode.
        if (source == null || mode == null || mode.isEmpty() || source.transform == null) {
            return null;
        }
        // flip works on this new Transform, not on source.transform itself.
        Transform plane = new Transform(source.transform);
        if (negated) {
            plane.flip();
        }
        return plane;
    }
}
