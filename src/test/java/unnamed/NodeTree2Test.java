/*
 * Checks NodeTree2: createRoot gives one child row per scene object, in the order given. After
 * buildTree with a new list, the next createRoot shows only the objects in that list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

class NodeTree2Test {

    /**
     * A dynamic proxy answers equals by identity and returns null for every other method, so each
     * call gives a distinct object that the tree can only compare.
     */
    private static SceneNode3 sceneObject() {
        return (SceneNode3) Proxy.newProxyInstance(SceneNode3.class.getClassLoader(), new Class<?>[] {SceneNode3.class},
                (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : null);
    }

    /**
     * Unwraps a row to its scene object through the TreeNode10 held as its owner's value.
     */
    private static SceneNode3 objectOf(SceneNode row) {
        return ((TreeNode10) row.getOwner().getValue()).getData();
    }

    @Test
    void nodeTabTreeHoldsOneRowPerSceneObjectAndIsRebuiltOnNewNodes() {
        SceneNode3 wall = sceneObject();
        SceneNode3 door = sceneObject();
        NodeTree2 tree = new NodeTree2(null, null, List.of(wall, door));

        SceneNode root = tree.createRoot();
        assertEquals(2, root.getChildren().size());
        assertSame(wall, objectOf(root.getChildren().get(0)));
        assertSame(door, objectOf(root.getChildren().get(1)));

        // Rebuilding with door alone must leave one row, and that row must hold door.
        tree.buildTree(List.of(door));
        root = tree.createRoot();
        assertEquals(1, root.getChildren().size());
        assertSame(door, objectOf(root.getChildren().get(0)));
    }
}
