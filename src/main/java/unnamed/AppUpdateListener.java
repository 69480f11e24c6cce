package unnamed;

import java.util.EventListener;

/**
 * Listener of an application's ({@link App2}) update events: the event forwarded as is, or the first to fourth
 * step of an update. An implementation takes the events it needs; the others do nothing. (Not to be confused with
 * the map-feature lists' {@link UpdateListener}.)
 */
public interface AppUpdateListener extends EventListener {

    /**
     * All steps are empty by default, so an implementation overrides only the events it needs.
     */
    default void forwardEvent(UpdateEvent event) {
    }

    default void onFirstEvent(UpdateEvent event) {
    }

    default void onSecondEvent(UpdateEvent event) {
    }

    default void onThirdEvent(UpdateEvent event) {
    }

    default void onFourthEvent(UpdateEvent event) {
    }
}
