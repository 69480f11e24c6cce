package unnamed;

import java.util.HashMap;

/** Named values handed to {@link TaskEventListener}s. */
public class EventArgs extends HashMap<String, Object> {
}
