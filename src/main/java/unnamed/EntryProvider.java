package unnamed;

import java.util.HashMap;
import java.util.List;

/**
 * A window that offers nodes by name and the session's entries (item groups) to choose from ({@link OptionsPanel}).
 */
public interface EntryProvider {

    /**
     * Keyed by node name; HashMap gives no iteration order.
     */
    HashMap<String, SceneNode4> getAccountsByName();

    List<Actor> getEntries();
}
