package unnamed;

/**
 * Told by a playback clock about its time, its state and its current item; each callback does nothing unless
 * the listener overrides it.
 */
public interface TrackListener {
    /** The clock ticked: the wall-clock time and the play time, in milliseconds. */
    default void onTime(long currentMillis, long playMillis) {
    }

    /** The clock went from one state to another. */
    default void onStateChanged(PlaybackState oldState, PlaybackEvent event) {
    }

    /** The clock's current item changed. */
    default void onItemChanged(ItemGroup3 item) {
    }

    /** The listener's visible time range was set to [from, to] in milliseconds; true when it handled it. */
    default boolean setRange(long from, long to) {
        // Default false: the listener does not handle ranges unless it overrides this.
        return false;
    }

    /** The listener's visible time range went back to its default; true when it handled it. */
    default boolean resetRange() {
        // Like setRange, false unless the listener overrides it.
        return false;
    }

    /** A track was added to the clock. */
    default void onTrackAdded(TrackListener track) {
    }

    /** The range of the current item changed. */
    default void onRangeChanged(ItemRange oldRange, ItemRange newRange) {
    }
}
