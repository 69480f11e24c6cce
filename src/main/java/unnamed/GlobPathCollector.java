package unnamed;

import annotations.NotNull;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * File visitor that collects the files and directories whose names match
 * the supplied pattern.
 * 
 * This class works like GlobFileCollector, but besides the absolute
 * path names it also keeps the matched paths themselves.
 */
public class GlobPathCollector extends SimpleFileVisitor<Path> {
	@NotNull
	private final PathMatcher matcher;
	private int   matchCount = 0;
	@NotNull
	public final List<String> pathNames = new ArrayList<>();
	@NotNull
	public final List<Path> paths = new ArrayList<>();
	private static final String[] messages;

	public GlobPathCollector(final String glob) {
		this(FileSystems.getDefault().getPathMatcher(messages[1] + glob));
	}

	private GlobPathCollector(final PathMatcher matcher1) {
		matcher = Objects.requireNonNull(matcher1, messages[0]);
	}

	void collectIfMatches(final Path file) {
		final Path name = file.getFileName();
		if (name != null && matcher.matches(name)) {
			matchCount++;
			pathNames.add(file.toAbsolutePath().toString());
			paths.add(file);
		}
	}

	/** Invoke the pattern matching method on each file. */
	@Override
	public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
		collectIfMatches(file);
		return FileVisitResult.CONTINUE;
	}

	/** Invoke the pattern matching method on each directory. */
	@Override
	public FileVisitResult preVisitDirectory(final Path dir,
											 final BasicFileAttributes attrs) {
		collectIfMatches(dir);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed(final Path file, final IOException exc) {
		System.err.println(exc);
		return FileVisitResult.CONTINUE;
	}

	public void finish() { }

	// Unpacks the length-prefixed, XOR-encoded message strings.
	static {
		final String packed = "";
		final int[] keys = { 57, 111, 57, 122, 101, 84, 36 };
		final String[] decoded = new String[2];
		int count = 0;
		int pos = 0;
		int len = 29;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			final char[] chars = packed.substring(pos, pos + len).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (115 ^ keys[k % 7]));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += len;
			if (pos >= packed.length()) {
				break;
			}
			len = packed.charAt(pos);
			pos++;
		}
		messages = decoded;
	}

}
