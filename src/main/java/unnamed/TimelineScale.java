package unnamed;

/** The time scale of the timeline that rows are painted against. */
public class TimelineScale {
    /**
     * Public and not final, so the scale can be replaced after construction.
     */
    public Formatter scale;

    public TimelineScale(Formatter scale) {
        this.scale = scale;
    }
}
