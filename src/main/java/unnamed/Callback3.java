package unnamed;

import java.util.Iterator;

// Loads one source entry for the crawler: each step takes a free block, fills it with the entry's points that
// pass the run's filter, and queues it for the index writer. Throws EmptyException while no block is free.
public class Callback3
{
    final Crawler crawler;
    final Entry entry;
    final String label;
    final long expectedBytes;
    long actualBytes;
    private long points;
    private final long expectedPoints;

    public Callback3(final Crawler crawler, final Entry entry)
    {
        this.crawler = crawler;
        this.entry = entry;
        this.label = entry.getName();
        this.expectedPoints = entry.getPointCount();
        // A negative (unknown) point count gives 0 bytes. For example, 1000 points at a stride of
        // 16 give 16000 bytes.
        this.expectedBytes = Math.max(0, expectedPoints) * crawler.config.tree.getStride();
    }

    // fills and queues one block; returns true when the entry has no points left
    public boolean advance(final Iterator<PointState> iterator)
    {
        if(!iterator.hasNext())
            return true;
        // Throws before the iterator is touched, so a retry after EmptyException loses no point.
        final CacheBlock block = IndexBuilder.take(crawler.pending);
        if(block == null)
            throw new EmptyException();
        block.reset();
        block.name = label;
        block.owner = crawler.source instanceof Node8 node ? node : null;
        final Sizer sizer = crawler.config.tree;
        int count = 0;
        // Stops when the block is full, the entry is exhausted, or the buffer has less than one
        // stride left.
        while(count < block.capacity && iterator.hasNext() && block.data.remaining() >= sizer.getStride()) {
            final PointState point = iterator.next();
            // Rejected points are used up but not counted. The block can be queued with no points
            // when all remaining points fail the filter.
            if(!crawler.filter.test(point))
                continue;
            sizer.write(block.data, point);
            count++;
        }
        // Flipped so the writer reads from the start up to what was written.
        block.data.flip();
        points += count;
        actualBytes += block.getLength();
        // Only the last block of the entry is marked traced.
        block.traced = !iterator.hasNext();
        crawler.input.offer(block);
        return !iterator.hasNext();
    }

    public float getProgress()
    {
        // For example, 250 of 1000 points gives 0.25. Only points that pass the filter count, so
        // with a filter it may stay below 1.
        return expectedPoints <= 0 ? 0f : Math.min(1f, (float) points / expectedPoints);
    }
}
