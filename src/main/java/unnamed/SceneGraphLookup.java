/*
 * Static lookups over a Java 3D scene graph that use each node's user data as its key.
 * findChildByName scans the direct children of a TransformGroup for a String user data equal to
 * the given name. findUserData and findUserNodeData climb from a node through its parents to the
 * nearest node carrying user data, with the latter needing that data to be an AbstractNode. Each
 * method reads a flag from FeatureFlags2 on entry, and no state is shared between calls.
 */
package unnamed;

import annotations.Nullable;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.TransformGroup;

public class SceneGraphLookup {
    /**
     * Returns the first matching child in child-index order. A null name never matches, because
     * String.equals(null) is false.
     */
    public static BranchGroup findChildByName(String name, TransformGroup objectsGroup) {
        boolean flag = FeatureFlags2.isFirstFlag();
        if (objectsGroup == null) {
            return null;
        }

        // Unless the flag is set, the first child is read before the bounds are checked
        for (int i = 0; (i == 0 && !flag) || i < objectsGroup.numChildren(); i++) {
            Node child = objectsGroup.getChild(i);
            Object userData = child.getUserData();
            if (userData != null && userData instanceof String) {
                if (((String) userData).equals(name)) {
                    // A child whose String user data matches but which is not a BranchGroup makes
                    // this cast throw ClassCastException rather than return null.
                    return (BranchGroup) child;
                }
            }
        }
        return null;
    }

    /**
     * Climbs from the given node itself, so a node with its own user data returns that data. Any
     * non-null type counts here. Null is returned only when the root is passed without any user
     * data being found.
     */
    public static Object findUserData(Node parentNode) {
        boolean flag = FeatureFlags2.isSecondFlag();
        if (parentNode == null) {
            return null;
        }

        Node parent = parentNode;
        while (parent.getUserData() == null) {
            parent = parent.getParent();

            if (parent == null) {
                return null;
            }
        }
        return parent.getUserData();
    }

    /**
     * Unlike findUserData, user data of any other type is skipped and the climb continues. The
     * result is the nearest node, starting with the given node, whose user data is an
     * AbstractNode, or null once getParent returns null.
     */
    public static @Nullable AbstractNode findUserNodeData(@Nullable Node parentNode) {
        boolean flag = FeatureFlags2.isFirstFlag();
        Object object;
        Node parent;
        parent = parentNode;
        // The starting node is only checked for null when the flag is set
        if (flag && parent == null) {
            return null;
        }
        while (true) {
            object = parent.getUserData();
            if (object instanceof AbstractNode) {
                return ((AbstractNode) object);
            }

            parent = parent.getParent();
            if (parent == null) {
                return null;
            }
        }
    }
}
