/*
 * Holds one Java 3D node, typed by the node class the slot accepts.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;

public interface NodeSlot<T extends Node> {

    T getNode();

    void setNode(T node);

    Class<? extends Node> getNodeClass();

    /**
     * A non-null argument replaces the held node and is returned; null returns the held node
     * unchanged.
     */
    default T getOrCreateNode(T node) {
        if (node != null) {
            setNode(node);
            return node;
        }
        return getNode();
    }

    /**
     * True when the slot's node class is BranchGroup or a supertype of it.
     */
    static boolean isCompatible(NodeSlot<?> slot, Class<BranchGroup> nodeClass) {
        return slot.getNodeClass().isAssignableFrom(nodeClass);
    }

}
