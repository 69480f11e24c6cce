package unnamed;

import annotations.NotNull;

// One image of a pack file's index: the image request it answers, where its bytes lie in the pack, and whether
// the index marks it as ignored.
public class IndexEntry
{
    @NotNull
    private final ImageRequest request;
    @NotNull
    private final LongRange range;
    /**
     * An ignored entry still keeps its request and range.
     */
    private final boolean ignored;

    public IndexEntry(@NotNull final ImageRequest request, final long offset, final long length, final boolean ignored)
    {
        this.request = request;
        // The end is offset + length: offset 100 and length 20 give 100 to 120.
        this.range = new LongRange(offset, offset + length);
        this.ignored = ignored;
    }

    @NotNull
    public ImageRequest getRequest()
    {
        return request;
    }

    @NotNull
    public LongRange getRange()
    {
        return range;
    }

    public boolean isIgnored()
    {
        return ignored;
    }

    @Override
    public String toString()
    {
        return request + " " + range;
    }
}
