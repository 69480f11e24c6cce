package unnamed;

import java.util.HashMap;

/** Named values that {@link NodeTreeModel} hands to its listeners. */
public class EventData extends HashMap<String, Object> {
}
