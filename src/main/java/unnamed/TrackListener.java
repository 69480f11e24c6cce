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
}
