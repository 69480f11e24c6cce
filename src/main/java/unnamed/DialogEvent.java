package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Named values handed to the {@link MREventListener} callbacks of a dialog. */
public class DialogEvent extends HashMap<String, Object> {

    public Object a(String key) {
        return get(key);
    }

    public Object getProperty(String key) {
        return get(key);
    }

    public Map<String, Object> getAttributes() {
        // The event itself is returned, not a copy, so changes to the map show in the event.
        return this;
    }
}
