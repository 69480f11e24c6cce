package unnamed;

/**
 * Thrown when a keyed source can't open the stream of a key.
 */
public class SourceException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every caller that opens a key's stream has to handle it.
     */
    public SourceException(String message) {
        super(message);
    }

    public SourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
