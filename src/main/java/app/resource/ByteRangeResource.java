package app.resource;

import java.io.File;
import java.util.Objects;

import annotations.NotNull;
import unnamed.AppInfo;
import unnamed.LongRange;

/**
 * A resource that is a range of bytes of a file (an entry of a pack file, an octree node of a point cloud file):
 * its content is read by {@link ByteRangeSource}.
 */
public class ByteRangeResource extends Resource {

	@NotNull
	private final Location<?> location;

	/** The file the bytes are in. */
	@NotNull
	final File file;

	/** Where the bytes are in the file. */
	@NotNull
	final LongRange range;

	/** The kind of content. */
	@NotNull
	final AppInfo extension;

	public ByteRangeResource(@NotNull final Location<?> location, @NotNull final File file,
			@NotNull final LongRange range, @NotNull final AppInfo extension, @NotNull final LoadContext context) {
		super(context);
		this.location = Objects.requireNonNull(location);
		this.file = Objects.requireNonNull(file);
		this.range = Objects.requireNonNull(range);
		this.extension = Objects.requireNonNull(extension);
	}

	@Override
	public Location<?> getLocation() {
		return location;
	}

	@Override
	public AppInfo getFileInfo() {
		return extension;
	}

	@Override
	public String getPath() {
		return file.getPath();
	}

	@Override
	public SourceType getType() {
		return SourceType.FILE;
	}

	@Override
	public long getSize(final boolean isReader) {
		// The size is the length of the range, not of the file; getFileSize gives the whole file.
		return range.length();
	}

	@Override
	public long getFileSize() {
		return file.length();
	}

	/** Whether the file is there and holds the whole range. */
	@Override
	public boolean checkExists(final boolean refresh) {
		// A file shorter than the end of the range counts as missing.
		return file.isFile() && file.length() >= range.getMax();
	}

	@Override
	protected ContentSource createEntry() {
		// A missing or short file gives an empty entry instead of a reading source.
		return checkExists(false) ? new ByteRangeSource(this) : EmptyResource.newEmptyEntry();
	}

	@Override
	protected <G> boolean sameSourceAs(final EntrySource<G> other) {
		// Resources are the same source when their locations are equal, whatever their file or
		// range.
		return other instanceof ByteRangeResource && location.equals(((ByteRangeResource) other).location);
	}

	@Override
	public String toString() {
		return super.toString() + " " + file + " " + range;
	}
}
