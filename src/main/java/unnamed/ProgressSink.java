package unnamed;

import java.util.function.BiConsumer;

/** Takes the progress of a long task: a percentage (null: unchanged) and a message. */
@FunctionalInterface
public interface ProgressSink {

    void accept(Float percent, String message);

    /** Reports a failure. */
    default void fail(String message) {
        // Passes only the message, with a null percent, exactly as info does.
        accept(null, message);
    }

    /** Reports a message without progress. */
    default void info(String message) {
        accept(null, message);
    }

    default void report(float percent) {
        // The message is empty, not null.
        accept(percent, "");
    }

    /** Shows or hides the sink (a panel); sinks without a view ignore it. */
    default void setActive(boolean active) {
    }

    /** A sink that hands what it gets to target (for example rescaled into this one). */
    default ProgressSink wrap(BiConsumer<Float, String> target) {
        return target::accept;
    }
}
