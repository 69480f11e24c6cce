package unnamed;

/**
 * The states of a playback clock (playing, paused, stopped) and its direction (forward, backward).
 */
public enum PlaybackState implements PlaybackEvent {
    /**
     * Listeners get these as PlaybackEvent; the enum's own name() fulfils the interface.
     */
    PLAY,
    PAUSE,
    STOP,
    FORWARD,
    BACKWARD
}
