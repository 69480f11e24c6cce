package unnamed;

import java.util.EventObject;

/** Tells that a command (a toolbar tool) was enabled, started or stopped. */
public class StateEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final boolean active;

    public StateEvent(Object command, boolean active) {
        // The command becomes the event's source; active is the state it was switched to.
        super(command);
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
