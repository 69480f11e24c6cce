package app.resource;

import java.nio.file.Path;
import java.util.Objects;

import annotations.Nullable;

/**
 * The id of a cached text: the {@link Location} it is read from, or the text itself when it is held in memory.
 */
public final class QualityScore {

	/** Where the text is read from; null when it is held in memory. */
	@Nullable
	final Location<?> location;

	/** The text held in memory; null when it is read from its location. */
	@Nullable
	final Object content;

	private QualityScore(@Nullable final Location<?> location, @Nullable final Object content) {
		this.location = location;
		this.content = content;
	}

	/**
	 * The id of {@code key}: a location is read from; a path is read from the file system; anything else is the
	 * text itself, held in memory.
	 */
	public static QualityScore of(final Object key) {
		if (key instanceof QualityScore) {
			return (QualityScore) key;
		}
		if (key instanceof Location) {
			return new QualityScore((Location<?>) key, null);
		}
		if (key instanceof Path) {
			return new QualityScore(new Location<>(StreamKind.GENERIC, (Path) key), null);
		}
		return new QualityScore(null, Objects.requireNonNull(key));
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
		return o instanceof QualityScore && Objects.equals(location, ((QualityScore) o).location)
				&& Objects.equals(content, ((QualityScore) o).content);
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
