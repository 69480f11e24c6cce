package app.resource;

/**
 * A handle that holds a cached value or a resource's content and may tell which events of its source it takes.
 *
 * @param <T> the type of value held
 */
public interface Filter<T> extends ValueHandle<T> {

	/** Whether this handle takes the event {@code event} of a value it holds (all, unless told otherwise). */
	default boolean accepts(final CacheEvent<? extends T> event) {
		return true;
	}

	/** A handle held on behalf of {@code owner}; handles of equal owners are equal. */
	static <T> Filter<T> of(final Object owner) {
		return new OwnerFilter<>(owner);
	}

	/** A handle of its own, that holds for no owner in particular. */
	static <T> Filter<T> defaultFilter() {
		// There is no equals of its own, so each call gives a handle equal only to itself.
		return new Filter<T>() {
			@Override
			public String toString() {
				// The identity hash tells apart handles that would otherwise print alike.
				return "default handle@" + Integer.toHexString(System.identityHashCode(this));
			}
		};
	}

	/** A handle held on behalf of an owner. */
	final class OwnerFilter<T> implements Filter<T> {

		private final Object owner;

		OwnerFilter(final Object owner) {
			// Must not be null, since equals and hashCode call the owner.
			this.owner = java.util.Objects.requireNonNull(owner);
		}

		@Override
		public boolean equals(final Object o) {
			return o instanceof OwnerFilter && owner.equals(((OwnerFilter<?>) o).owner);
		}

		@Override
		public int hashCode() {
			return owner.hashCode();
		}

		@Override
		public String toString() {
			return "handle of " + owner;
		}
	}
}
