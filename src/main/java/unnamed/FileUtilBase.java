package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a pack index holds (see {@link FileUtil} for its file): the index file's path, the source it was built from,
 * the image layer it belongs to, its format, its name, and its entries, each with the file its bytes are read from.
 */
public class FileUtilBase {
	@NotNull
	protected final Path path;
	@Nullable
	protected final Path source;
	@Nullable
	protected TreeNode11 layer;
	@NotNull
	protected final FileFormat format;
	@NotNull
	protected String name;
	protected final List<IndexEntry> entries = new ArrayList<>();
	protected final Map<IndexEntry, File> dataFiles = new HashMap<>();
	protected boolean ready;

	protected FileUtilBase(@NotNull Path path, @Nullable Path source, @Nullable TreeNode11 layer, @NotNull FileFormat format) {
		this.path = path;
		this.source = source;
		this.layer = layer;
		this.format = format;
		// The name defaults to the source's file name, else the index file's; readFrom replaces it
		// with the stored name.
		this.name = (source != null ? source : path).getFileName().toString();
	}

	/** A copy of {@code other} that stands at another path: same entries, read from the same files. */
	protected FileUtilBase(@NotNull FileUtilBase other, @NotNull Path path) {
		// this(...) sets a name from the path, which the next line overwrites.
		this(path, other.source, other.layer, other.format);
		this.name = other.name;
		// The copy has its own list and map, but shares the entry objects and data files of other.
		this.entries.addAll(other.entries);
		this.dataFiles.putAll(other.dataFiles);
		this.ready = other.ready;
	}
}
