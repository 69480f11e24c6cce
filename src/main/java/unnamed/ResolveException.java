package unnamed;

/** A value of a tree row could not be resolved. */
public class ResolveException extends RuntimeException {
    public ResolveException(String message) {
        // Unchecked, so it passes up through callers that neither catch nor declare it.
        super(message);
    }
}
