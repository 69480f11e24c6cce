package unnamed;

/**
 * Policy of the nodes of a rule tree ({@link ContainerNode}): they carry no payload, and take as children only
 * other rule-tree nodes.
 */
class EmptyNodePolicy implements NodePolicy {

    @Override
    public boolean allowsPayload(NodePayload payload) {
        // Only a null payload is allowed.
        return payload == null;
    }

    @Override
    public boolean allowsPolicy(NodePolicy childPolicy) {
        // instanceof, so subclasses of EmptyNodePolicy are accepted as children too.
        return childPolicy instanceof EmptyNodePolicy;
    }
}
