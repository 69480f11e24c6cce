package unnamed;

// The operation is not supported by this kind of loader.
public class NotSupportedException extends UnsupportedOperationException
{
    /**
     * Unchecked, since it extends UnsupportedOperationException, so callers need not declare it.
     */
    public NotSupportedException()
    {
        super();
    }

    public NotSupportedException(final String message)
    {
        super(message);
    }
}
