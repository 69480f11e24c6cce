package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip archive seen as a file system (the JDK's zip file system): its entries are paths under {@link #getPath()},
 * read and written with streams. Closing it writes the archive.
 */
public class ArchiveFileSystem implements AutoCloseable {
	private final Path archive;
	private final boolean create;
	private FileSystem fileSystem;

	/**
	 * @param archive the zip file
	 * @param options AUTO_MOUNT opens it at once (else on first use); CREATE makes a missing archive
	 */
	public ArchiveFileSystem(Path archive, OpenOption... options) throws IOException {
		this.archive = archive;
		List<OpenOption> chosen = Arrays.asList(options);
		// Kept for later, because mounting can happen on first use rather than in the constructor.
		this.create = chosen.contains(OpenOption.CREATE);
		if (chosen.contains(OpenOption.AUTO_MOUNT)) {
			mount();
		}
	}

	private FileSystem mount() throws IOException {
		if (fileSystem == null) {
			// Without CREATE, a missing file fails here with a plain message instead of an error
			// from the zip provider.
			if (!create && !Files.exists(archive)) {
				throw new IOException("no archive " + archive);
			}
			Map<String, String> env = new HashMap<>();
			// The zip file system's "create" option, as "true" or "false"; with "true" a missing
			// archive is made.
			env.put("create", String.valueOf(create));
			try {
				// The path is made absolute because the jar: URI needs one. The JDK refuses a
				// second open of the same file while this one stays mounted.
				fileSystem = FileSystems.newFileSystem(URI.create("jar:" + archive.toAbsolutePath().toUri()), env);
			} catch (java.nio.file.ProviderNotFoundException e) {
				throw new IOException("not an archive: " + archive, e); // the zip provider takes no file that is no zip
			}
		}
		return fileSystem;
	}

	/** The root of the archive. */
	public Path getPath() throws IOException {
		return mount().getPath("/");
	}

	/**
	 * The entries of the archive of the given kind, in the order they were written (so a folder's entries come after
	 * the entries written before them, as the writer laid them out).
	 */
	public List<Path> list(EntryKind kind) throws IOException {
		FileSystem fs = mount();
		List<Path> result = new ArrayList<>();
		// Reads the file on disk, not the mounted system. Entries written since mounting appear
		// only after close(), and an archive made by CREATE but not yet closed cannot be read
		// here.
		try (ZipFile zip = new ZipFile(archive.toFile())) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				boolean directory = entry.isDirectory();
				// ALL takes every entry. DIRECTORIES takes folders only, and any other kind takes
				// non-folders only.
				if (kind == EntryKind.ALL || (kind == EntryKind.DIRECTORIES) == directory) {
					result.add(fs.getPath("/").resolve(entry.getName()));
				}
			}
		}
		return result;
	}

	public InputStream newInputStream(Path entry) throws IOException {
		return Files.newInputStream(inArchive(entry));
	}

	/** A stream that writes the entry; the folders it lies in are made. */
	public OutputStream newOutputStream(WriteMode mode, Path entry) throws IOException {
		Path path = inArchive(entry);
		if (path.getParent() != null) {
			Files.createDirectories(path.getParent());
		}
		// APPEND adds to an existing entry. Any other mode empties it first, or creates it.
		return mode == WriteMode.APPEND
				? Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.APPEND)
				: Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
						StandardOpenOption.WRITE);
	}

	// a path of this archive for the entry (paths of another file system are taken by their names)
	private Path inArchive(Path entry) throws IOException {
		FileSystem fs = mount();
		// A foreign path is taken by its text under the root, e.g. "a/b" becomes "/a/b".
		return entry.getFileSystem() == fs ? entry : fs.getPath("/").resolve(entry.toString());
	}

	/** Writes the archive and lets it go. */
	@Override
	public void close() throws IOException {
		if (fileSystem != null) {
			fileSystem.close();
			// Cleared so that a later call mounts again and reads what was just written.
			fileSystem = null;
		}
	}
}
