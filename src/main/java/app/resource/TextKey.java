package app.resource;

import java.nio.file.Path;
import java.util.Objects;

import annotations.Nullable;

/**
 * The id of a cached text: the {@link Location} it is read from, or the text itself when it is held in memory.
 */
public final class TextKey {

	/** Where the text is read from; null when it is held in memory. */
	@Nullable
	final Location<?> location;

	/** The text held in memory; null when it is read from its location. */
	@Nullable
	final Object content;

	private TextKey(@Nullable final Location<?> location, @Nullable final Object content) {
		this.location = location;
		this.content = content;
	}

	/**
	 * The id of {@code key}: a location is read from; a path is read from the file system; anything else is the
	 * text itself, held in memory.
	 */
	public static TextKey of(final Object key) {
		// A TextKey passes through unchanged, so calling of twice gives the same key.
		if (key instanceof TextKey) {
			return (TextKey) key;
		}
		if (key instanceof Location) {
			return new TextKey((Location<?>) key, null);
		}
		if (key instanceof Path) {
			// A path becomes a GENERIC location, so of(path) equals of(new
			// Location<>(StreamKind.GENERIC, path)).
			return new TextKey(new Location<>(StreamKind.GENERIC, (Path) key), null);
		}
		// Anything else is kept as the content; a null key throws NullPointerException here.
		return new TextKey(null, Objects.requireNonNull(key));
	}

	/** Whether the text is held in memory rather than read. */
	public boolean isInMemory() {
		return location == null;
	}

	@Nullable
	public Location<?> getLocation() {
		return location;
	}

	@Override
	public boolean equals(final Object o) {
		// Both fields are compared, so two in-memory texts are equal when their contents are
		// equal.
		return o instanceof TextKey && Objects.equals(location, ((TextKey) o).location)
				&& Objects.equals(content, ((TextKey) o).content);
	}

	@Override
	public int hashCode() {
		return Objects.hash(location, content);
	}

	@Override
	public String toString() {
		return isInMemory() ? "text in memory" : location.toString();
	}
}
