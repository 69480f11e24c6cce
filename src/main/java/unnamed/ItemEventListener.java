package unnamed;

/**
 * Told when an item of the project changes; each callback hands on to {@link #onItemEvent} unless overridden,
 * which does nothing unless the listener overrides it.
 */
public interface ItemEventListener {
    /** An item changed. */
    default void onItemEvent(ContextHolder holder) {
    }

    /** An event of a view (see {@link ItemEvent}). */
    default void onItemEvent(ItemEvent event) {
    }

    /** An event about an item; handled as {@link #onItemEvent}. */
    default void onEvent(ContextHolder holder) {
        onItemEvent(holder);
    }
}
