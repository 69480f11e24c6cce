package unnamed;

/**
 * The rendering range of a scene of the point-of-view panel: its shadow map switch and size, the largest preview
 * size, and whether the scene is ready to be drawn.
 */
public class SizeRange {
    /** The largest size, in pixels, of a cached preview. */
    public static final int MAX = 8192;
    /** Whether scenes are drawn again after the main rendering pass. */
    public static final boolean POST_RENDER_ENABLED = true;
    /** Whether a view without a scene counts as ready. */
    public static final boolean READY_DEFAULT = true;
    /** Whether shadow maps are used. */
    public static boolean enabled = true;
    /** The size of the shadow map, in pixels. */
    public static int value = 1024;

    private volatile boolean ready;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
