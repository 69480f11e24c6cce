package unnamed;

import java.util.HashMap;

/** Named values handed to {@link NodeListener}s. */
public class EventObject extends HashMap<String, Object> {

    /**
     * Short names for the map's put and get.
     */
    public void a(String key, Object value) {
        put(key, value);
    }

    public Object a(String key) {
        return get(key);
    }
}
