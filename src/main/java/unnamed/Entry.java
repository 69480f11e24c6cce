package unnamed;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

// One point-cloud source of an index build: it gets ready (possibly loading in the background), names itself,
// and hands out its points. Implementations name these steps differently, so each step has its aliases here,
// each alias handing on to the next; an implementation overrides one of each group.
public interface Entry
{
    default String getName()
    {
        return getSourceName();
    }

    default String getSourceName()
    {
        return describe();
    }

    default String describe()
    {
        return toString();
    }

    // starts getting the source ready; whenReady() tells when it is
    default void prepare()
    {
        // The future is not waited on here. Callers use whenReady.
        whenReady();
    }

    default CompletableFuture<Boolean> whenReady()
    {
        return ready();
    }

    default CompletableFuture<Boolean> ready()
    {
        return preload();
    }

    default CompletableFuture<Boolean> preload()
    {
        return CompletableFuture.completedFuture(true);
    }

    // the points from the given start index (or stage) on
    default Iterator<PointState> samples(final int start)
    {
        return iterator2(start);
    }

    default Iterator<PointState> iterator2(final int stage)
    {
        return pointsFrom(stage);
    }

    default Iterator<PointState> pointsFrom(final int startIndex)
    {
        // A negative start index is treated as 0.
        return sample(1, false).skip(Math.max(0, startIndex)).iterator();
    }

    // every inc-th point
    default Stream<PointState> sample(final int inc, final boolean includeStagingPoints)
    {
        final Iterator<PointState> all = samples(0);
        // inc below 1 is treated as 1. The counter counts from 1, so inc 3 keeps the 3rd, 6th and
        // 9th points (indices 2, 5, 8).
        final int step = Math.max(1, inc);
        final int[] counter = {0};
        // Sequential stream: the shared counter relies on elements being filtered one at a time,
        // in order.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(all, Spliterator.ORDERED), false)
                .filter(p -> ++counter[0] % step == 0);
    }

    // number of points, -1 when the source does not know it before reading
    default long getPointCount()
    {
        return getLineCount();
    }

    default long getLineCount()
    {
        return -1L;
    }

    default long getTimestamp()
    {
        return 0L;
    }

    default boolean isCached()
    {
        return false;
    }

    default boolean isSeekable()
    {
        return false;
    }

    default boolean isSequential()
    {
        // Only ever the opposite of isSeekable.
        return !isSeekable();
    }

    default boolean isRepeatable()
    {
        return isCached();
    }
}
