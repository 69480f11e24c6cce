package unnamed;

// Where a tagged section lies in the paged binary file: its tag and its byte range.
public record TagSpan(NodeType2 tag, LongRange range)
{
    public long offset()
    {
        // The section's first byte is the range's lower bound.
        return range.getMin();
    }

    public long length()
    {
        return range.length();
    }
}
