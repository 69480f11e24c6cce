package unnamed;

/**
 * Told of the changes of the document model (groups added or removed, matrices changed); does nothing unless
 * the observer overrides it.
 */
public interface Observer2 {
    default void onEvent(EventWrapper2 event) {
    }
}
