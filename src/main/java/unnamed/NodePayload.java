package unnamed;

// The value a tree node carries; nodes copy their payloads when a subtree is copied.
public interface NodePayload
{
    /**
     * Called when a subtree is copied; a payload may refuse by throwing.
     */
    NodePayload copy() throws CloneNotSupportedException;
}
