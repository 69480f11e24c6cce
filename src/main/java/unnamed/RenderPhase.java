package unnamed;

/** The moments of a frame that a canvas reports to its owner: before and after rendering. */
public enum RenderPhase {
    /**
     * Each frame reports PRE_RENDER before it renders and POST_RENDER after.
     */
    PRE_RENDER,
    POST_RENDER
}
