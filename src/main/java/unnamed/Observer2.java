package unnamed;

/**
 * Told of the changes of the document model (groups added or removed, matrices changed); does nothing unless
 * the observer overrides it.
 */
public interface Observer2 {
    /**
     * Each default forwards to the next, so overriding any one receives the events; an override
     * that doesn't call on cuts the later ones off.
     */
    default void onEvent(EventWrapper2 event) {
        onViewEvent(event);
    }

    /** A change as a view takes it (the name the 3D scene gives the callback). */
    default void onViewEvent(EventWrapper2 event) {
        onGroupEvent(event);
    }

    /** A change of the groups as the session takes it (the name the session gives the callback). */
    default void onGroupEvent(EventWrapper2 event) {
    }
}
