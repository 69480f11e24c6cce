package unnamed;

import java.nio.file.Path;

/**
 * The outcome of checking a configuration file, as the results window shows it: the file, how many documents were
 * checked and the report writer that holds the results. Its static find looks a locator code up in a project.
 */
public class CheckLookup {

	/** Loop-control table shared by the checks; null unless set. */
	private static String[] keys;

	private final Path path;
	private final int count;
	private final CheckReportWriter reportWriter;

	public CheckLookup(Path path, int count, CheckReportWriter reportWriter) {
		this.path = path;
		this.count = count;
		this.reportWriter = reportWriter;
	}

	/** The checked file. */
	public Path getPath() {
		return path;
	}

	/** How many documents were checked. */
	public int getCount() {
		return count;
	}

	public CheckReportWriter getReportWriter() {
		return reportWriter;
	}

	/** The locator of that code in the project, or null when there is none (or no project). */
	public static Candidate find(String code, Context3 context) {
		// Either argument being null gives null without asking the context.
		return context == null || code == null ? null : context.findByName(code);
	}

	public static void setKeys(String[] table) {
		// Keeps the array itself, not a copy, so later writes into the caller's array are seen
		// here.
		keys = table;
	}
}
