package unnamed;

// An open hold on a stream owner's data; closing it lets others read the owner again.
public interface StreamHandle extends AutoCloseable
{
    /**
     * Closing releases the hold, and try-with-resources can do it because the interface extends
     * AutoCloseable.
     */
    @Override
    void close() throws StreamException;
}
