package unnamed;

/**
 * What happened to a playback clock, as its track listeners are told.
 */
public interface PlaybackEvent {
    /** A short name of the event. */
    String name();
}
