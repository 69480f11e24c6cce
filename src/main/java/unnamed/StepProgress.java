package unnamed;

import annotations.Nullable;

/**
 * The progress of a task cut into consecutive steps, each a range of the whole (ImageTiler: read, tile, write the
 * preview, ...): one count per step. It is itself the share {@code range} of a parent task, whose progress is its info.
 * A ProgressWorker keeps one as its context.
 */
public class StepProgress extends AbstractProgress {

    @Nullable
    private final ColorRange range;
    /**
     * One entry per step. The total is its length and cannot change.
     */
    private final ColorRange[] steps;

    public StepProgress(@Nullable ColorRange range, ColorRange[] steps) {
        this.range = range;
        this.steps = steps;
    }

    /** The share of the parent task this progress covers, or null. */
    @Nullable
    public ColorRange getRange() {
        return range;
    }

    /** The progress of the parent task (the one the range belongs to), or null. */
    @Nullable
    public AbstractProgress getInfo() {
        // Without a range there is no parent task, so null.
        return range != null ? range.getProgress() : null;
    }

    /** Goes on to the next step, telling the listener the message. */
    public void update(@Nullable Message2 message) {
        // Each call moves on by exactly one step.
        advance(message);
    }

    @Override
    public int getTotal() {
        return steps.length;
    }

    /** The steps are fixed when the progress is made: false. */
    @Override
    public boolean setTotal(int total) {
        // Every total is refused; the total stays steps.length.
        return false;
    }

    @Override
    @Nullable
    public ColorRange getTask() {
        // The task is the range itself, the same value as getRange.
        return range;
    }
}
