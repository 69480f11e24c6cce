package unnamed;

/** The log and cancel switch of a long layout step. */
public class ProgressContext {

    /** Where the step reports what it does, or null. */
    public final GroupedLog log;
    /**
     * Volatile so a cancel from another thread is seen by the running step.
     */
    private volatile boolean cancelled;

    public ProgressContext(GroupedLog log) {
        this.log = log;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Whether the step was cancelled; a step without a context is never cancelled. */
    public static boolean isCancelled(ProgressContext context) {
        // A null context counts as not cancelled.
        return context != null && context.isCancelled();
    }
}
