package unnamed;

// Decides what a tree node accepts: which payloads it may hold and which children (by their policy) it may take.
public interface NodePolicy
{
    boolean allowsPayload(NodePayload payload);

    /**
     * Checked against the child's policy, not against the child node itself.
     */
    boolean allowsPolicy(NodePolicy childPolicy);
}
