package unnamed;

/**
 * The plane a view of one item looks at: the plane its contour slice is drawn on ({@link ContourGroup}) and the
 * camera is turned to ({@link SceneViewPanel}), and the debug flags of that drawing.
 */
public final class ArrayUtil2 {

    /** The debug flags of the slice drawing; ContourGroup clears them in debug mode. */
    private static int[] flags = new int[0];

    public static void setFlags(int[] values) {
        flags = values != null ? values.clone() : new int[0];
    }

    /**
     * The plane of the item in that view mode: a copy of the item's frame, turned over when negated; null where there
     * is no item, no view mode or no frame.
     */
    public static Transform findTransform(RowNode source, String mode, boolean negated) {
        if (source == null || mode == null || mode.isEmpty() || source.transform == null) {
            return null;
        }
        Transform plane = new Transform(source.transform);
        if (negated) {
            plane.flip();
        }
        return plane;
    }
}
