package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * The display model of a point view: the index of the view style the user picked (the observers are told when it
 * changes), what the shapes draw (points, bounds: the {@link ConverterBase} flags), the most points a view loads,
 * and the timings of the cache files copied for it (count, bytes, milliseconds).
 */
@SuppressWarnings("deprecation")
public class StatsRecorder extends Observable {

    /** the most points a view loads unless set otherwise */
    public static final long DEFAULT_MAX_POINTS = 10000000L;

    private volatile int index;
    /**
     * A view starts out drawing points only, without bounds.
     */
    private volatile int flags = ConverterBase.POINTS_FLAG;
    private volatile long maxPoints = DEFAULT_MAX_POINTS;

    private long recordCount;
    private long recordBytes;
    private long recordMillis;

    public StatsRecorder(Observer observer) {
        if (observer != null) {
            addObserver(observer);
        }
    }

    /** The index of the view style shown. */
    public int getValue() {
        return index;
    }

    public void setIndex(int index) {
        // Setting the same index again tells no observer.
        if (this.index == index) {
            return;
        }
        this.index = index;
        setChanged();
        // Observers receive the new index as the argument.
        notifyObservers(index);
    }

    /** The style the point shapes take: the view style picked. */
    public int getStyle() {
        return index;
    }

    /** What the shapes draw ({@link ConverterBase#POINTS_FLAG}, {@link ConverterBase#BOUNDS_FLAG}). */
    public int getFlags() {
        return flags;
    }

    /** Whether the shapes draw their bounds. */
    public boolean hasBounds() {
        return (flags & ConverterBase.BOUNDS_FLAG) != 0;
    }

    /** Switches the drawing of the bounds on or off; notify: the observers are told. */
    public void updateBounds(boolean notify) {
        // Toggles rather than sets: two calls restore the previous state.
        flags ^= ConverterBase.BOUNDS_FLAG;
        if (notify) {
            setChanged();
            // Same argument as setIndex: the current index.
            notifyObservers(index);
        }
    }

    public long getMaxPoints() {
        return maxPoints;
    }

    /** The most points one shape draws: the view's budget, at most what an int counts. */
    public long getLimit() {
        // Capped so the count fits an int; the default of 10,000,000 passes unchanged.
        return Math.min(maxPoints, Integer.MAX_VALUE);
    }

    /** Records one copied file: how long it took and its size. */
    public synchronized void record(long millis, int bytes) {
        recordCount++;
        // Negative sizes or durations add nothing, but the file is still counted.
        recordBytes += Math.max(0, bytes);
        recordMillis += Math.max(0, millis);
    }
}
