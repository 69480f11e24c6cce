package app.render;

import unnamed.ImplicitFunction;

/**
 * A render pass of the point views: its mode says how it treats the points of the mode filters (see
 * {@link ModeFilter}); it shows a filter's points as they are when the filter's mode is its own.
 */
public class RenderPass {

    private final PassMode mode;

    public RenderPass(PassMode mode) {
        this.mode = mode;
    }

    public PassMode getMode() {
        return mode;
    }

    /** The mode filter of the source's points that this pass shows as they are. */
    public ModeFilter create(ImplicitFunction source) {
        // The filter takes this pass's mode, so modeFor gives that mode back for it.
        return new ModeFilter(source, null, mode);
    }

    /** How this pass treats the points of the filter: as they are when the filter has this pass's mode, else not at all. */
    public PassMode modeFor(ModeFilter filter) {
        // A pass whose own mode is NONE treats every filter as NONE.
        return filter.getMode() == mode ? mode : PassMode.NONE;
    }
}
