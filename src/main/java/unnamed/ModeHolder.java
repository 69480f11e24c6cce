package unnamed;

/**
 * The mode the tree cell renderers read ({@link LabeledTreeCellRenderer}); unset (null) unless something sets it.
 */
public final class ModeHolder {

    /**
     * Null until something assigns it.
     */
    private static String mode;

    private ModeHolder() {
    }

    public static String getMode() {
        return mode;
    }
}
