package unnamed;

import annotations.Nullable;

/**
 * The counted progress of one step of a task ({@link ColorRange}): ImageTiler sets the number of tiles as its total and
 * counts each drawn tile.
 */
public class RangeGroup extends FixedProgress {

    private final ColorRange range;

    public RangeGroup(ColorRange range, int total) {
        super(total);
        this.range = range;
    }

    /** The step this progress counts. */
    public ColorRange getRange() {
        return range;
    }

    /**
     * getTask and getRange both return the same step.
     */
    @Override
    public ColorRange getTask() {
        return range;
    }

    /** Counts one more, telling the listener the message. */
    public void update(@Nullable Message2 message) {
        // Counts one more, e.g. one more drawn tile. The message may be null.
        advance(message);
    }
}
