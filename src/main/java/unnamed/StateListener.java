package unnamed;

import java.util.EventListener;

public interface StateListener extends EventListener {

    void onFrameChanged(AttributeEvent e);

    void onEventFired(UpdateEvent updateEvent);

    void onFrameRemoved(AttributeEvent e);

    /** Hands an event about the source's items on: a change of kind MODIFY or any other. */
    default void handleEvent(AttributeEvent e) {
        onFrameChanged(e);
    }

    /** Hands an event about items removed from (or added to) the source's list on. */
    default void handleListEvent(AttributeEvent e) {
        onFrameRemoved(e);
    }

    @SuppressWarnings("unchecked") //we know it must be the same
    default <T extends StateListener> Class<T> getListenerType() {
        return (Class<T>) this.getClass();
    }

}
