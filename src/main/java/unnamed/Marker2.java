package unnamed;

/** The time scale of the timeline that rows are painted against. */
public class Marker2 {
    public Formatter scale;

    public Marker2(Formatter scale) {
        this.scale = scale;
    }
}
