package unnamed;

// Writing a document or node into a snapshot archive failed; the cause tells why.
public class SnapshotException extends RuntimeException
{
    /**
     * Unchecked, so snapshot writing need not declare it; only the cause is kept.
     */
    public SnapshotException(final Throwable cause)
    {
        super(cause);
    }
}
