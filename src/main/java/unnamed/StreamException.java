package unnamed;

import java.io.IOException;

// A stream owner's data could not be opened or read.
public class StreamException extends IOException
{
    /**
     * An IOException, so code that already handles I/O errors catches it too.
     */
    public StreamException(final String message)
    {
        super(message);
    }

    public StreamException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
