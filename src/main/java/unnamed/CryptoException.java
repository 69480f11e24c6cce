package unnamed;

/**
 * Encrypting or decrypting a project file or text failed (unchecked: the quiet helpers let it through).
 */
public class CryptoException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers of the quiet helpers need not catch a failed encryption.
     */
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoException(String message) {
        super(message);
    }
}
