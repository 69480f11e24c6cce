package unnamed;

import java.util.NoSuchElementException;
import java.util.function.Supplier;

/**
 * The values of one field of the points of an E57 scan, read one after the other from a buffer.
 */
class Channel {
    private final Supplier<Number> source;
    final int count;
    int read;

    /**
     * @param source gives the next value
     * @param count how many values there are
     */
    Channel(Supplier<Number> source, int count) {
        this.source = source;
        // A negative count becomes 0, so such a channel has no values.
        this.count = Math.max(0, count);
    }

    boolean hasNext() {
        return read < count;
    }

    Number next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // The count goes up before the source is asked, so a source that throws still uses up a
        // slot.
        read++;
        return source.get();
    }

    /** How many values are left. */
    int remaining() {
        return count - read;
    }
}
