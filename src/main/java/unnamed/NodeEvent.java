package unnamed;

import java.util.EventObject;

/** Tells that a node of a tree was selected, opened, removed or otherwise changed. */
public class NodeEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so after deserialization getNode returns null.
     */
    private final transient Object node;

    /**
     * @param source the tree (or model) the node belongs to
     * @param node   the node that changed
     */
    public NodeEvent(Object source, Object node) {
        super(source);
        this.node = node;
    }

    public Object getNode() {
        return node;
    }
}
