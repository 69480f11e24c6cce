package unnamed;

// What writing the sorted node buffers produced: the bytes written (the cursor reached) and the number of records.
public class Summary
{
    public final long totalBytes;
    public final long count;

    public Summary(final long totalBytes, final long count)
    {
        this.totalBytes = totalBytes;
        this.count = count;
    }

    @Override
    public String toString()
    {
        // The count comes first, then the bytes: 3 records in 120 bytes print as "3 / 120".
        return count + " / " + totalBytes;
    }
}
