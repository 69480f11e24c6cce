package app.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import org.apache.commons.io.input.BoundedInputStream;

import annotations.NotNull;
import annotations.Nullable;
import unnamed.CollectionUtil;
import unnamed.FileFormat;
import unnamed.FileUtil;
import unnamed.ImageRequest;
import unnamed.IndexEntry;
import unnamed.LongRange;
import unnamed.MissingEntryException;
import unnamed.ResourceProvider;
import unnamed.TreeNode11;

public class PackFile implements ResourceProvider<ImageRequest> {

	@NotNull
	protected final Path path;
	@NotNull
	protected TreeNode11 source;

	protected final boolean indexed;
	protected final Map<ImageRequest, IndexEntry> entries;

	@Nullable
	protected FileUtil index;

	private static final String[] STRINGS;

	static {
		// Strings are packed as length-prefixed parts in two blocks, each masked with its own key.
		final String[] strings = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0014';
		int offset = -1;
		int key = 115;
		boolean lastBlock = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			final char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int position = 0;
			do {
				final int mask;
				switch (position % 7) {
				case 0:
					mask = 78;
					break;
				case 1:
					mask = 77;
					break;
				case 2:
					mask = 26;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 1;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 41;
					break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			} while (position < chars.length);
			strings[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < packedLength) {
				partLength = packed.charAt(offset);
			} else if (lastBlock) {
				break;
			} else {
				packed = "";
				packedLength = packed.length();
				partLength = '.';
				offset = -1;
				key = 11;
				lastBlock = true;
			}
		}
		STRINGS = strings;
	}

	@Override
	public boolean isRemote() {
		return false;
	}

	@Override
	public Class<ImageRequest> getKeyType() {
		return ImageRequest.class;
	}

	public IndexEntry getEntry(final ImageRequest request) {
		return entries.get(request);
	}

	/**
	 * Returns the {@link FileUtil} index associated with this archive.
	 * @return The index instance, or null if it was never built.
	 */
	@Nullable
	public FileUtil getIndex() {
		return index;
	}

	private PackFile(@NotNull final Path path, @Nullable final TreeNode11 source) {
		this.path = path;
		if (!FileUtil.PRIMARY.matches(path)) {
			if (!FileUtil.SECONDARY.matches(path)) {
				throw new IllegalArgumentException(STRINGS[1] + path);
			}
		}
		this.entries = new HashMap<>();
		this.source = source;
		this.indexed = FileUtil.PRIMARY.matches(this.path);
	}

	private PackFile(final Path path) {
		this(path, null);
	}

	/**
	 * @param path   The {@link Path} to build from.
	 * @param parent The {@link TreeNode11} by which this object has been created, if applicable.
	 * @return The built {@link PackFile}; it has no entries if {@link #build()} returns false.
	 */
	@NotNull
	public static PackFile open(@NotNull final Path path, @Nullable final TreeNode11 parent) {
		final PackFile dict = new PackFile(path, parent);
		if (!dict.build()) {
			dict.entries.clear();
		}

		return dict;
	}

	/**
	 * Reads the index and collects its entries.
	 * @return True if the index was read successfully, false otherwise.
	 */
	@NotNull
	protected boolean build() {
		entries.clear();
		index = new FileUtil(path, null, source, false, FileFormat.LOCATOR_V1);
		if (!index.read()) {
			return false;
		}

		index.getTree().forEach(node -> {
			if (node.getValue() instanceof final IndexEntry entry) {

				if (!entry.isIgnored()) {
					entries.put(entry.getRequest(), entry);
				}
			}
		});

		if (source == null) {
			// Without a given source, the one of the index is used.
			source = index.getSource();
		}

		return true;
	}

	@Override
	public String toString() {
		return STRINGS[6] + path;
	}

	public String getKey() {
		return getIndex().getTree().getName();
	}

	public boolean hasEntries() {
		return !CollectionUtil.isEmpty(entries);
	}

	public Stream<ImageRequest> keys() {
		return entries.keySet().stream();
	}

	public Path getRootPath() {
		return path.getParent().getParent().resolve(STRINGS[4]);
	}

	public boolean isIndexed() {
		return indexed;
	}

	@Nullable
	public Path getParentDir() {
		return path == null ? null : path.getParent();
	}

	@Override
	public String describe(@NotNull final ImageRequest location) {
		return STRINGS[3] + location + STRINGS[0] + getParentDir();
	}

	@Override
	public boolean contains(final ImageRequest request) {
		final IndexEntry entry = entries.get(request);
		return entry != null;
	}

	/**
	 * Opens an input stream at the location of the indexed entry for {@code request}.
	 * @param request The request whose entry is looked up in the index.
	 * @return A future holding the input stream, or failed if the file could not be read.
	 * @throws MissingEntryException Indicates the request is not in the index.
	 */
	@Override
	public CompletableFuture<InputStream> openAsync(final ImageRequest request) throws MissingEntryException {
		final IndexEntry entry = entries.get(request);
		if (entry == null) {
			throw new MissingEntryException(STRINGS[2], this, request);
		}

		final LongRange range = entry.getRange();
		final File file = path.toFile();
		try {

			return CompletableFuture.completedFuture(openAt(request, range, file));

		} catch (ExecutionException | IOException e) {
			return CompletableFuture.failedFuture(e);
		}
	}

	// Opens the file and skips ahead to the entry's offset.
	private InputStream openAt(final ImageRequest location, final LongRange range, final File file)
			throws MissingEntryException, ExecutionException, IOException {
		final FileInputStream in = new FileInputStream(file);
		final long skipped = in.skip(range.getMin());

		// The entry's offset could not be reached.
		if (skipped != range.getMin()) {
			in.close();
			throw new IOException(String.format(STRINGS[5], range.getMin(), skipped, file));
		}

		return new BoundedInputStream(in, range.length());
	}

}
