package unnamed;

import java.util.HashMap;

/** Named values of a project life-cycle event; the source is the object the event is about. */
public class ProjectEvent extends HashMap<String, Object> {
    /**
     * Null for events made with the no-argument constructor; the named values are the map's
     * entries.
     */
    private final Object source;

    public ProjectEvent() {
        this(null);
    }

    public ProjectEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
