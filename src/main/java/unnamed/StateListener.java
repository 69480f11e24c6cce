package unnamed;

import java.util.EventListener;

public interface StateListener extends EventListener {

    void onFrameChanged(AttributeEvent e);

    void onEventFired(UpdateEvent updateEvent);

    void onFrameRemoved(AttributeEvent e);

    @SuppressWarnings("unchecked") //we know it must be the same
    default <T extends StateListener> Class<T> getListenerType() {
        return (Class<T>) this.getClass();
    }

}
