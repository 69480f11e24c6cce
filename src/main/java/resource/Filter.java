package resource;

/**
 * A reference that an owner (a view, an image reader) puts on the things of type T it uses, so that they know who
 * holds them: a station keeps the references of the panels that show it, a source loads on behalf of a reference.
 * Two references are the same only if they are the same object.
 */
public final class Filter<T> {

	private final Object owner;

	private Filter(Object owner) {
		this.owner = owner;
	}

	/** A new reference held by the owner. */
	public static <T> Filter<T> create(Object owner) {
		return new Filter<>(owner);
	}

	/** A new reference held by the owner. */
	public static <T> Filter<T> of(Object owner) {
		return new Filter<>(owner);
	}

	/** Who holds the reference. */
	public Object getOwner() {
		return owner;
	}

	/**
	 * No equals or hashCode override: two references with the same owner stay distinct, so each
	 * one can be held and released on its own.
	 */
	@Override
	public String toString() {
		return "Filter[" + owner + "]";
	}
}
