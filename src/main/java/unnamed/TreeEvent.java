package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Named values of a tree change, and the rename options it changed, handed to tree listeners. */
public class TreeEvent extends HashMap<String, Object> {
    /**
     * A shared list, not a copy: changes made to the caller's list show through getChanged, and
     * the reverse.
     */
    private final List<RenameOptions> changed;

    public TreeEvent() {
        this(new ArrayList<>());
    }

    public TreeEvent(List<RenameOptions> changed) {
        this.changed = changed;
    }

    public List<RenameOptions> getChanged() {
        return changed;
    }

    /** The values the firing owner put in. */
    public Map<String, Object> getOwner() {
        // The event is its own map of values, so changes made through this view change the event
        // itself.
        return this;
    }

    public Object getProperty(String key) {
        return get(key);
    }
}
