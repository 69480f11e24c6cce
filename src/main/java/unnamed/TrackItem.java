package unnamed;

/** An item of the timeline that the session updates after it was dragged. */
public interface TrackItem {
}
