package unnamed;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Files by name, and a record of the accesses to guarded files (how often each file was asked what).
 */
public final class FileUtil2 {

	private static final Map<String, AtomicInteger> accesses = new ConcurrentHashMap<>();

	/** Whether the contents of files stored in records are read (a segment read without it fails). */
	private static boolean enabled = true;

	private FileUtil2() {
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static File toFile(String name) {
		return new File(name);
	}

	/** Records that a file was accessed by the named operation. */
	public static void recordAccess(String operation, File file) {
		// Counts are keyed by path text, so one file reached by two different paths is counted
		// twice. computeIfAbsent on a ConcurrentHashMap gives concurrent callers one shared
		// counter.
		accesses.computeIfAbsent(file.getPath(), k -> new AtomicInteger()).incrementAndGet();
		// The trace is skipped while no logger is set; the count is still kept.
		if (Log.logger != null) {
			Log.logger.trace(operation + " " + file.getPath());
		}
	}

	/** How many accesses to the file were recorded. */
	public static int accessCount(File file) {
		AtomicInteger count = accesses.get(file.getPath());
		return count == null ? 0 : count.get();
	}
}
