package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * The index of a scan pack: which image (an {@link ImageRequest}) lies where in the pack's file.
 * <p>
 * An index file holds the index followed by the images' bytes, written with a {@link DataOutputStream}:
 * <pre>
 *   int   MAGIC ("PIDX")
 *   int   version: 1 (LOCATOR_V1) or 0 (LOCATOR_LEGACY); both are read the same way
 *   UTF   the index's name (the pack's key)
 *   UTF   the path of the source the index was built from, "" when none
 *   int   the number of entries, then for each entry:
 *         UTF request kind, UTF colour mode, long offset, long length, boolean ignored
 *   the entries' bytes, each at its offset, counted from the start of the file
 * </pre>
 * {@link #PRIMARY} files (".idx") are a pack's own index, {@link #SECONDARY} ones (".loc") exported copies. A segment
 * file ({@link #getSegmentFile}) holds the same layout. A new index ({@code build}) takes its entries from its
 * source: an index file, each file of a folder (requested by its base name, in colour), or a single file.
 */
public class FileUtil extends FileUtilBase {
	public static final int MAGIC = 0x50494458;

	/** The kinds of index path: a pack's own index and an exported (legacy) one, told by their extension. */
	public enum PathKind {
		PRIMARY(FileFormat.LOCATOR_V1),
		SECONDARY(FileFormat.LOCATOR_LEGACY);

		private final FileFormat format;

		PathKind(FileFormat format) {
			this.format = format;
		}

		public boolean matches(@Nullable Path path) {
			return format.getExtension().accepts(path);
		}
	}

	public static final PathKind PRIMARY = PathKind.PRIMARY;
	public static final PathKind SECONDARY = PathKind.SECONDARY;

	/** One node of the index's tree: an entry. */
	public static final class Node {
		private final Object value;

		Node(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}

	/** The index's tree: its name (the pack's key) over one node an entry, in file order. */
	public static final class Tree implements Iterable<Node> {
		private final String name;
		private final List<Node> nodes = new ArrayList<>();

		Tree(String name, List<IndexEntry> entries) {
			this.name = name;
			entries.forEach(entry -> nodes.add(new Node(entry)));
		}

		public String getName() {
			return name;
		}

		@Override
		public Iterator<Node> iterator() {
			return nodes.iterator();
		}
	}

	// the open segment file that a DataFileWriter writes
	ConfigStore output;
	DataOutputStream dataOutput;
	File currentFile;

	/**
	 * @param path   the index file
	 * @param source the pack (index file, folder or file) a new index is built from; null for none
	 * @param layer  the image layer the index belongs to; null to take the one of its source
	 * @param build  whether the entries are built from {@code source} now (else {@link #read} reads them)
	 */
	public FileUtil(@NotNull Path path, @Nullable Path source, @Nullable TreeNode11 layer, boolean build,
			@NotNull FileFormat format) {
		super(path, source, layer, format);
		if (build && source != null) {
			// The index is ready only after a successful build here; otherwise read() decides it.
			ready = collect(source);
		}
	}

	private FileUtil(@NotNull FileUtilBase base, @NotNull Path path) {
		super(base, path);
	}

	/** The index {@code base} bound to the file {@code dest}, so that {@link #write} writes it there. */
	@NotNull
	public static FileUtil attach(@NotNull FileUtilBase base, @NotNull Path dest) {
		return new FileUtil(base, dest);
	}

	// Takes the entries of the source: an index file's, a folder's files, or the file itself.
	private boolean collect(@NotNull Path from) {
		final File file = from.toFile();
		// A source that is an index file keeps its entries as they are. A plain file fails to read
		// as an index (and logs that), then falls through and is indexed as a single file.
		if (file.isFile() && readFrom(file)) {
			return true;
		}
		// readFrom clears these only when it runs, and a folder source never reaches it, so both
		// paths are cleared here.
		entries.clear();
		dataFiles.clear();
		// Subfolders are passed over. The array is null when the folder can't be listed or the
		// path is neither a file nor a folder.
		final File[] files = file.isDirectory() ? file.listFiles(File::isFile) : file.isFile() ? new File[] { file } : null;
		if (files == null) {
			Log.logger.error("Cannot index " + from);
			return false;
		}
		// Sorting by path gives the entries the same order on every run, whatever order the folder
		// lists them in.
		Stream.of(files).sorted().forEach(f -> {
			// The base name is the text before the last dot: "scan.01.png" gives "scan.01", and a
			// name without a dot is kept whole.
			final String base = f.getName().contains(".") ? f.getName().substring(0, f.getName().lastIndexOf('.')) : f.getName();
			// Each entry covers its whole file from offset 0, which getTagTree takes as the entry
			// having its own file.
			final IndexEntry entry = new IndexEntry(ImageRequest.of(base, ColorMode2.COLOR), 0, f.length(), false);
			entries.add(entry);
			dataFiles.put(entry, f);
		});
		return true;
	}

	/** Reads the index from its file; false (and no entries) when it is missing or not an index file. */
	public boolean read() {
		ready = readFrom(path.toFile());
		return ready;
	}

	private boolean readFrom(@NotNull File file) {
		entries.clear();
		dataFiles.clear();
		if (!file.isFile()) {
			return false;
		}
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			// A version above 1 is refused; 0 and 1 are read the same way.
			if (in.readInt() != MAGIC || in.readInt() > 1) {
				Log.logger.error("Not a pack index: " + file);
				return false;
			}
			name = in.readUTF();
			final String from = in.readUTF();
			// A layer given to the constructor wins. One is built from the recorded source only
			// when none was given and the stored path is not empty.
			if (layer == null && !from.isEmpty()) {
				final Path sourcePath = Path.of(from);
				layer = new TreeNode11(new Candidate(sourcePath), sourcePath.toAbsolutePath().getParent(), false);
			}
			final int count = in.readInt();
			for (int i = 0; i < count; i++) {
				// valueOf throws IllegalArgumentException on an unknown mode name; it is caught
				// below, so one bad entry fails the whole read.
				final ImageRequest request = ImageRequest.of(in.readUTF(), ColorMode2.valueOf(in.readUTF()));
				final IndexEntry entry = new IndexEntry(request, in.readLong(), in.readLong(), in.readBoolean());
				entries.add(entry);
				// Every entry read from an index file reads its bytes from that same file, at its
				// offset.
				dataFiles.put(entry, file);
			}
			return true;
		} catch (IOException | IllegalArgumentException e) {
			Log.logger.error("Cannot read the pack index " + file + ": " + e);
			entries.clear();
			dataFiles.clear();
			return false;
		}
	}

	@NotNull
	public Tree getTree() {
		return new Tree(name, entries);
	}

	/** The image layer of the index: the one given, else the one of the source it names. */
	@Nullable
	public TreeNode11 getLayer() {
		return layer;
	}

	/** As {@link #getLayer}. */
	@Nullable
	public TreeNode11 getSource() {
		return getLayer();
	}

	/** Whether the index was read, built or written whole. */
	public boolean isReady() {
		return ready;
	}

	/**
	 * The index as a tag tree: a root record for the layer over one file record an entry; an entry's file is its
	 * own file where it has one, else a file named after its request beside the index.
	 */
	@NotNull
	public TagTreeNode getTagTree() {
		final TagTreeNode root = new TagTreeNode(null, new RootRecord(null, null, layer, 0, 0));
		for (IndexEntry entry : entries) {
			final File data = dataFiles.get(entry);
			// The file counts as the entry's own only when the range covers all of it, as collect
			// builds it. Entries inside an index file take the sibling name instead.
			final boolean own = data != null && entry.getRange().getMin() == 0 && entry.getRange().length() == data.length();
			final File file = own ? data : path.resolveSibling(entry.getRequest().getName()).toFile();
			root.addRecord(new FileRecord(entry.getRequest(), file, entry.isIgnored()));
		}
		return root;
	}

	/**
	 * Writes the candidate's description (json) into {@code folder}, replacing one there with {@code replace}, else
	 * keeping it; false when it can't be written.
	 */
	public static boolean saveTo(@NotNull Candidate pack, @NotNull Path folder, boolean replace) {
		if (!pack.save(false) || pack.getJsonPath() == null || !Checks.ensureDirectory(folder)) {
			return false;
		}
		final Path target = folder.resolve(pack.getJsonPath().getFileName());
		// This reads as (exists and not replace) or same file: an existing target is kept unless
		// replace is set, and the json is never copied onto itself.
		if (Files.exists(target) && !replace || target.toAbsolutePath().equals(pack.getJsonPath().toAbsolutePath())) {
			return true;
		}
		try {
			Files.copy(pack.getJsonPath(), target, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			Log.logger.error("Cannot write " + target + ": " + e);
			return false;
		}
	}

	/**
	 * Writes the index with the given entries ({@code null}: all) and their bytes to its file, replacing it; the
	 * index then reads from that file. False when it can't be written.
	 */
	public boolean write(@Nullable List<IndexEntry> only) {
		// retainAll narrows the entries in place before writing, so the full list is kept to put
		// back if the write fails.
		final List<IndexEntry> all = new ArrayList<>(entries);
		if (only != null) {
			// retainAll keeps the index's own order, not the order of only.
			entries.retainAll(only);
		}
		currentFile = path.toFile();
		try {
			Checks.ensureDirectory(path.toAbsolutePath().getParent());
			// The index goes to a sibling temp file and is then moved over the target, so a failed
			// write leaves the old index file whole.
			final Path temp = path.resolveSibling(path.getFileName() + ".tmp");
			try {
				try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
					writeTo(out, null);
				}
				Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
			} finally {
				// After a move this finds nothing to delete; after a failure it removes the partly
				// written temp file.
				Files.deleteIfExists(temp);
			}
		} catch (IOException e) {
			Log.logger.error("Cannot write the pack index " + path + ": " + e);
			entries.clear();
			entries.addAll(all);
			return false;
		}
		// currentFile is the index path here, so the entries are read back from the new file and
		// from then on take their bytes from it.
		refresh(true, true);
		return ready;
	}

	/** The file of segment {@code segment}: the format's page file name beside the index. */
	@NotNull
	public File getSegmentFile(int segment) {
		return path.resolveSibling(format.getFileName(segment)).toFile();
	}

	/**
	 * Writes the index (header, entries at their new offsets, then their bytes) to {@code out}, telling
	 * {@code progress} the part written after each entry.
	 * @return the bytes written
	 */
	public long writeTo(@NotNull DataOutputStream out, @Nullable Consumer<Float> progress) throws IOException {
		// The stored offsets count from the start of the file and so include the header's own
		// size. The header is therefore first written into a scratch buffer just to measure it.
		// Its size does not depend on dataStart, because offsets are fixed 8-byte longs.
		final long headerSize = writeHeader(new DataOutputStream(new ByteArrayOutputStream()), 0);
		writeHeader(out, headerSize);
		long written = headerSize;
		int done = 0;
		for (IndexEntry entry : entries) {
			final File data = dataFiles.get(entry);
			try (InputStream in = new BufferedInputStream(new FileInputStream(data))) {
				// skipNBytes throws EOFException when the data file is shorter than the entry's
				// start.
				in.skipNBytes(entry.getRange().getMin());
				long left = entry.getRange().length();
				final byte[] buffer = new byte[8192];
				while (left > 0) {
					// At most the bytes still left are read, so nothing past the entry's range is
					// copied. The cast cannot overflow because the value is at most 8192.
					final int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (n < 0) {
						throw new IOException("The data of " + entry + " ends early in " + data);
					}
					out.write(buffer, 0, n);
					left -= n;
				}
			}
			written += entry.getRange().length();
			if (progress != null) {
				// With 3 entries the reports are 1/3, 2/3, then 1. An index without entries
				// reports nothing.
				progress.accept((float) ++done / entries.size());
			}
		}
		out.flush();
		return written;
	}

	// Writes the header with the entries placed one after another from dataStart; returns its size.
	private long writeHeader(@NotNull DataOutputStream out, long dataStart) throws IOException {
		// size() counts from the stream's start, so the difference is the bytes of this header
		// alone.
		final int start = out.size();
		out.writeInt(MAGIC);
		// Only LOCATOR_LEGACY writes version 0; every other format writes 1.
		out.writeInt(format == FileFormat.LOCATOR_LEGACY ? 0 : 1);
		out.writeUTF(name);
		// An empty text marks "no source", which readFrom treats as such.
		out.writeUTF(source != null ? source.toString() : "");
		out.writeInt(entries.size());
		// Entries are placed back to back. With a 100-byte header and entries of 10 and 20 bytes,
		// the offsets are 100 and 110.
		long offset = dataStart;
		for (IndexEntry entry : entries) {
			out.writeUTF(entry.getRequest().getName());
			out.writeUTF(entry.getRequest().getColorMode().name());
			out.writeLong(offset);
			out.writeLong(entry.getRange().length());
			out.writeBoolean(entry.isIgnored());
			offset += entry.getRange().length();
		}
		return out.size() - start;
	}

	/**
	 * After a file was written: with {@code reload}, the entries are read back from it (the file last written, else
	 * the index file), so that their bytes are read from there; the index is ready when {@code ready} and that
	 * succeeded.
	 */
	public void refresh(boolean reload, boolean ready) {
		boolean ok = true;
		if (reload) {
			// currentFile is set by write, so before any write the index's own file is read.
			ok = readFrom(currentFile != null ? currentFile : path.toFile());
		}
		this.ready = ready && ok;
	}
}
