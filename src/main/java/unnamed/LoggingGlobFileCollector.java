/*
 * Collects the absolute paths of files and directories whose last name element matches a matcher
 * built from syntaxPrefix and a glob. Entries reach collectIfMatches from both visitFile and
 * preVisitDirectory, and matches are appended to the public pathNames list. Entries that cannot be
 * read are reported and then skipped.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class LoggingGlobFileCollector
		extends SimpleFileVisitor<Path> {
	private final PathMatcher	matcher;
	private int   matchCount = 0;
	public List<String> pathNames = new ArrayList<String>();
	private static final String syntaxPrefix  = "".intern();

	public LoggingGlobFileCollector(final String glob) {
		final FileSystem dfs = FileSystems.getDefault();
		matcher = dfs.getPathMatcher(syntaxPrefix + glob);

		pathNames.clear();
	}

	/**
	 * If the path matches, add the path to the list of collected paths.
	 */
	void collectIfMatches(final Path file) {
		final Path name = file.getFileName();
		// getFileName returns null for a root path, so a root is never collected.
		if (name != null && matcher.matches(name)) {
			matchCount++;
			final String filename = file.toAbsolutePath().toString();
			pathNames.add(filename);
		}
	}

	/**
	 * Invoke the pattern matching method on each file.
	 */
	@Override
	public FileVisitResult visitFile(final Path file,
									 final BasicFileAttributes attrs) {
		collectIfMatches(file);
		return FileVisitResult.CONTINUE;
	}

	/**
	 * Invoke the pattern matching method on each directory.
	 */
	@Override
	public FileVisitResult preVisitDirectory(final Path dir,
											 final BasicFileAttributes attrs) {
		collectIfMatches(dir);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed(final Path file,
										   final IOException exc) {
		// With a logger present, the failure is logged, and it is also printed to standard output
		// unless ZipUtils.isEnabled() returns true. Without a logger it is only printed. In every
		// case the walk goes on to the next entry.
		final boolean verbose = ZipUtils.isEnabled();
		if (Log.logger != null) {
			Log.logger.error(exc);
			if (!verbose)
				System.out.println(exc);
		} else {
			System.out.println(exc);
		}
		return FileVisitResult.CONTINUE;
	}

	public void finish() {
	}
}
