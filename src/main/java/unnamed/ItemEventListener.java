package unnamed;

/**
 * Told when an item of the project changes; each callback hands on to {@link #onItemEvent} unless overridden,
 * which does nothing unless the listener overrides it.
 */
public interface ItemEventListener {
    /** An item changed; handled as {@link #onNodeEvent}. */
    default void onItemEvent(ContextHolder holder) {
        // The chain runs onItemEvent, then onNodeEvent, then onContextChanged. Overriding any link
        // cuts off the links below it.
        onNodeEvent(holder);
    }

    /** An item (node) changed (the name the 3D scene gives the callback); handled as {@link #onContextChanged}. */
    default void onNodeEvent(ContextHolder holder) {
        onContextChanged(holder);
    }

    /** An item changed (the name the media browser gives the callback); does nothing unless overridden. */
    default void onContextChanged(ContextHolder holder) {
    }

    /** An event of a view (see {@link ItemEvent}). */
    default void onItemEvent(ItemEvent event) {
    }

    /** An event about an item; handled as {@link #onItemEvent}. */
    default void onEvent(ContextHolder holder) {
        // onEvent joins the same chain at its top.
        onItemEvent(holder);
    }
}
