package unnamed;

/**
 * A view of the model's items that is told when items are added, changed, removed or cleared. The
 * views name these steps differently (onOpened/onItemInserted, onUpdated/onItemUpdated,
 * onRemoved/onItemDeleted, onClosed/onItemCleared, onChanged/onItemRefreshed); each name hands on
 * to the other, so a view overrides one of each pair.
 */
public interface TableView {

	/**
	 * Each default calls its partner and the partner calls it back. A view must override one name
	 * of every pair, or the two call each other until the stack overflows.
	 */
	default void onOpened(Listener item) { onItemInserted(item); }

	default void onItemInserted(Listener item) { onOpened(item); }

	default void onUpdated(Listener item) { onItemUpdated(item); }

	default void onItemUpdated(Listener item) { onUpdated(item); }

	default void onRemoved(Listener item) { onItemDeleted(item); }

	default void onItemDeleted(Listener item) { onRemoved(item); }

	default void onClosed(Listener item) { onItemCleared(item); }

	default void onItemCleared(Listener item) { onClosed(item); }

	default void onChanged(Listener item) { onItemRefreshed(item); }

	default void onItemRefreshed(Listener item) { onChanged(item); }
}
