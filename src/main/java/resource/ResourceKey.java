package resource;

import java.nio.file.Path;
import java.util.Objects;

import annotations.NotNull;
import app.resource.FileResource;
import app.resource.LoadContext;
import app.resource.Location;
import app.resource.Locator;
import app.resource.Resource;
import app.resource.ByteRangeResource;
import unnamed.AppInfo;
import unnamed.LongRange;

/**
 * The location of a range of bytes of a file: the file is found by the locator and key, the bytes are the range.
 *
 * @param <K> the type of key the locator takes
 */
public class ResourceKey<K> extends Location<K> {

	@NotNull
	private final LongRange range;

	@NotNull
	private final AppInfo extension;

	public ResourceKey(@NotNull final Locator<K> locator, @NotNull final K key, @NotNull final LongRange range,
			@NotNull final AppInfo extension) {
		super(locator, key);
		// Kept as a LongRange built here, and getRange builds another, so the held instance is
		// never handed out.
		this.range = new LongRange(Objects.requireNonNull(range));
		this.extension = Objects.requireNonNull(extension);
	}

	public LongRange getRange() {
		return new LongRange(range);
	}

	public AppInfo getExtension() {
		return extension;
	}

	/** The resource of the range: the bytes of the range of the file the locator finds. */
	@Override
	public Resource open(final LoadContext context) {
		final Resource whole = super.open(context);
		// Only a file resource can be read by byte range; any other resource is returned whole,
		// without the range.
		if (!(whole instanceof FileResource)) {
			return whole;
		}
		final Path file = ((FileResource) whole).getFilePath();
		return new ByteRangeResource(this, file.toFile(), range, extension, context);
	}

	@Override
	public boolean equals(final Object o) {
		// The extension takes no part in equality or the hash, so keys that differ only in
		// extension are equal.
		return super.equals(o) && o instanceof ResourceKey && range.equals(((ResourceKey<?>) o).range);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + range.hashCode();
	}

	@Override
	public String toString() {
		return super.toString() + " " + range;
	}
}
