package unnamed;

import java.util.ArrayList;
import java.util.List;

/** An actor of the scene: the entries (linked items) it holds. */
public class Actor {
    private final List<PageItem> members = new ArrayList<>();

    public List<PageItem> getMembers() {
        return members;
    }

    public List<PageItem> getItems() {
        return members;
    }

    /** The scene node among the members whose id reads as key, or null. */
    public SceneNode4 findNode(String key) {
        for (PageItem m : members) {
            if (m instanceof SceneNode4 node && key != null && key.equals(String.valueOf(Cache.lookup("id", node)))) {
                return node;
            }
        }
        return null;
    }
}
