package app.resource;

/**
 * A holder of a loaded value: while a handle is registered with a source (an {@link EntrySource} or a cached
 * image), the source keeps its value; the handle hears when the value is ready or dropped.
 *
 * @param <T> the type of value held
 */
public interface ValueHandle<T> {

	/** Called when the value the handle holds is ready. */
	default void loaded(final T value) {
	}

	/** Called when the value the handle held was dropped. */
	default void unloaded() {
	}

	/** A handle that only holds. */
	static <T> ValueHandle<T> create() {
		// Each call gives a new object with identity equality, so no two created handles are ever
		// equal.
		return new ValueHandle<T>() {
			@Override
			public String toString() {
				// Printed by identity, since a created handle holds nothing else to show.
				return "handle@" + Integer.toHexString(System.identityHashCode(this));
			}
		};
	}
}
