package app.resource;

import java.util.Objects;

import annotations.NotNull;

/**
 * Where a resource comes from: the {@link Locator} that finds it and the key it is found by.
 * Two locations are equal when both the locator and the key are.
 *
 * @param <K> the type of key the locator takes
 */
public class Location<K> {

	@NotNull
	final Locator<K> locator;

	final K key;

	public Location(@NotNull final Locator<K> locator, final K key) {
		// The locator may not be null; the key may be, and equals and hashCode accept a null key.
		this.locator = Objects.requireNonNull(locator);
		this.key = key;
	}

	@NotNull
	public Locator<K> getLocator() {
		return locator;
	}

	public K getKey() {
		return key;
	}

	/** Loads the resource at this location again, in {@code context}. */
	public Resource open(@NotNull final LoadContext context) {
		// Each call opens again; nothing is kept here.
		return locator.open(context, key);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Location)) {
			return false;
		}
		final Location<?> that = (Location<?>) o;
		// Locations serve as map keys, so equals and hashCode must use the same two fields.
		return locator.equals(that.locator) && Objects.equals(key, that.key);
	}

	@Override
	public int hashCode() {
		return Objects.hash(locator, key);
	}

	@Override
	public String toString() {
		return locator + ":" + key;
	}
}
