package unnamed;

import java.util.List;

/** An actor of the scene: the entries (linked items) it holds. A track ({@link ItemGroup3}) is one: its nodes. */
public interface Actor {

    List<PageItem> getMembers();

    default List<PageItem> getItems() {
        return getMembers();
    }

    /** The scene node among the members whose id is the key, or null. */
    default SceneNode4 findNode(String key) {
        for (PageItem m : getMembers()) {
            // A null key matches nothing; the first matching member wins.
            if (m instanceof SceneNode4 node && key != null && key.equals(node.getId())) {
                return node;
            }
        }
        return null;
    }
}
