package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.jogamp.java3d.GraphicsContext3D;

import com.jogamp.opengl.GL;

/** The program's log: log4j loggers, stack trace and duration formatting, and the log file. */
public final class Log {

	/** Pattern of every log line written to the log file. */
	private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%t] %msg%n";
	private static final String LOG_EXTENSION = ".log";

	/** The main logger; the other names below are the same logger. */
	public static final Logger logger = LogManager.getLogger("app");
	/**
	 * Aliases of the same logger object; a level set through one applies to all.
	 */
	public static final Logger LOGGER = logger;
	public static final Logger LOG = logger;
	public static final Logger log = logger;
	public static final Logger instance = logger;
	public static final Logger v = logger;
	/** Detailed diagnostics. */
	public static final Logger verbose = LogManager.getLogger("app.verbose");
	/** Image and volume processing. */
	public static final Logger volumetrics = LogManager.getLogger("app.volumetrics");

	/** Level of informational messages such as missing translations. */
	public static Level level = Level.DEBUG;
	/** Level of fine tracing. */
	public static Level traceLevel = Level.TRACE;

	/** Start of the program or of the phase being timed, in milliseconds. */
	public static long startMillis = System.currentTimeMillis();
	/** The folder log files are written to, once {@link #initFileLog} ran. */
	public static File logFolder;
	/** The current log file, once {@link #initFileLog} ran. */
	private static Path logFile;
	/**
	 * Replaced by init or initFileLog when they are given a name; part of each log file name.
	 */
	private static String appName = "app";
	/**
	 * Starts at 0, so nextId first returns 1.
	 */
	private static final AtomicLong ids = new AtomicLong();

	private Log() {
	}

	// ---- set-up ----

	/** Names the application in the log and logs its start. */
	public static void init(String name) {
		if (name != null) appName = name;
		// Resets the timing start to now.
		startMillis = nowMillis();
		logger.info("{} started", appName);
	}

	/**
	 * Adds a log file named after the application and the current time to the folder, and logs from the given level
	 * on into it.
	 *
	 * @return the log file, or null if it could not be set up
	 */
	public static synchronized Path initFileLog(Path folder, String name, Level fileLevel) {
		try {
			Files.createDirectories(folder);
			if (name != null) appName = name;
			// The file name is the application name, a dash, the current time in milliseconds and
			// ".log".
			Path file = folder.resolve(appName + "-" + System.currentTimeMillis() + LOG_EXTENSION);
			// The cast assumes log4j core is the bound implementation; otherwise the exception is
			// caught below.
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
			Configuration config = context.getConfiguration();
			PatternLayout layout = PatternLayout.newBuilder().withConfiguration(config).withPattern(PATTERN).build();
			FileAppender appender = FileAppender.newBuilder().setName("file-" + file.getFileName())
					.withFileName(file.toString()).setLayout(layout).setConfiguration(config).build();
			// build() returns null when the appender cannot be made; then the configuration is
			// left unchanged.
			if (appender == null) return null;
			// Started before it is attached, so no event reaches an appender that is not running.
			appender.start();
			config.addAppender(appender);
			LoggerConfig root = config.getRootLogger();
			root.addAppender(appender, fileLevel, null);
			// The root level filters events before any appender sees them, so it is lowered when
			// the file wants finer levels; it is never raised.
			if (fileLevel != null && fileLevel.isLessSpecificThan(root.getLevel())) root.setLevel(fileLevel);
			// Makes existing loggers pick up the changed configuration.
			context.updateLoggers();
			logFolder = folder.toFile();
			logFile = file;
			logger.info("{} logging to {}", appName, file);
			return file;
		} catch (IOException | RuntimeException e) {
			// Written to standard error, because the file log may not exist.
			System.err.println(describe(e));
			return null;
		}
	}

	/** The newest log files of the folder, newest first, at most max of them. */
	public static File[] listLogFiles(File folder, int max) {
		if (folder == null) return new File[0];
		// listFiles returns null when the path is not a readable folder.
		File[] files = folder.listFiles((dir, name) -> name.endsWith(LOG_EXTENSION));
		if (files == null) return new File[0];
		Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
		// A negative max gives an empty array.
		return Arrays.copyOf(files, Math.min(Math.max(max, 0), files.length));
	}

	/**
	 * Writes the lines of the current log file whose level is the given one or more severe to the target file.
	 *
	 * @return the target file
	 */
	public static Path withLevel(Path target, Level minLevel) throws IOException {
		// The target is created or emptied even when there is no log file to copy.
		try (BufferedWriter out = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
			if (logFile == null || !Files.exists(logFile)) return target;
			try (BufferedReader in = Files.newBufferedReader(logFile, StandardCharsets.UTF_8)) {
				boolean keep = true;
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					Level lineLevel = levelOf(line);
					// Lines without a level, such as stack trace lines, follow the decision for
					// the line above, so a kept error keeps its trace. Leading lines without a
					// level are kept, and a null minLevel keeps every line.
					if (lineLevel != null) keep = minLevel == null || lineLevel.isMoreSpecificThan(minLevel);
					if (keep) {
						out.write(line);
						out.newLine();
					}
				}
			}
		}
		return target;
	}

	/** The level named in a log line of the file's pattern, or null for a continuation line. */
	private static Level levelOf(String line) {
		// With the file's pattern, field 0 is the date, 1 the time and 2 the level; Level.getLevel
		// gives null for words that are not level names.
		String[] parts = line.split("\\s+", 4);
		if (parts.length < 3) return null;
		return Level.getLevel(parts[2]);
	}

	/** Logs the Java3D canvas properties and the OpenGL driver in use. */
	public static void logGraphicsInfo(String title, GraphicsContext3D context, GL gl) {
		StringBuilder info = new StringBuilder(title == null ? "" : title);
		if (gl != null) {
			// Driver queries can throw; the exception text is logged in place of the values.
			try {
				info.append("\nGL vendor: ").append(gl.glGetString(GL.GL_VENDOR));
				info.append("\nGL renderer: ").append(gl.glGetString(GL.GL_RENDERER));
				info.append("\nGL version: ").append(gl.glGetString(GL.GL_VERSION));
			} catch (RuntimeException e) {
				info.append("\nGL: ").append(e);
			}
		}
		if (context != null && context.getCanvas3D() != null) {
			context.getCanvas3D().queryProperties()
					.forEach((key, value) -> info.append('\n').append(key).append(": ").append(value));
		}
		logger.info(info.toString());
	}

	// ---- logging shortcuts ----

	public static void debug(String message, Object... args) {
		logger.debug(message, args);
	}

	public static void info(String message, Object... args) {
		logger.info(message, args);
	}

	public static void i(String message, Object... args) {
		logger.info(message, args);
	}

	public static void warn(String message, Object... args) {
		logger.warn(message, args);
	}

	public static void error(String message, Object... args) {
		logger.error(message, args);
	}

	/** Logs an error with its cause and stack trace. */
	public static void error(Throwable cause, String message, Object... args) {
		// log4j takes a trailing Throwable that has no placeholder as the event's exception and
		// logs its stack trace.
		logger.error(message, withCause(args, cause));
	}

	public static void trace(String message) {
		logger.trace(message);
	}

	/** Reports a condition worth a warning. */
	public static void report(String message, Object... args) {
		logger.warn(message, args);
	}

	/** Reports a failure with its stack trace. */
	public static void report(Throwable cause, String message, Object... args) {
		logger.error(message, withCause(args, cause));
	}

	public static void logWithCause(Throwable cause, String message) {
		logger.error(message, cause);
	}

	public static void write(String message) {
		logger.info(message);
	}

	private static Object[] withCause(Object[] args, Throwable cause) {
		// Appends the cause as the last argument; null args give the cause alone.
		Object[] all = Arrays.copyOf(args == null ? new Object[0] : args, args == null ? 1 : args.length + 1);
		all[all.length - 1] = cause;
		return all;
	}

	// ---- timing ----

	public static long nowMillis() {
		return System.currentTimeMillis();
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/** A new number, unique for this run. */
	public static long nextId() {
		return ids.incrementAndGet();
	}

	public static float toSeconds(long millis) {
		// Example: 1500 gives 1.5.
		return millis / 1000.0F;
	}

	/** A duration as "1h 2m 3.456s", "2m 3.456s" or "3.456s". */
	public static String formatDuration(long millis) {
		// Example: 3723456 gives "1h 2m 3.456s". Hours are not wrapped into days.
		long hours = millis / 3_600_000L;
		long minutes = millis / 60_000L % 60;
		double seconds = millis % 60_000L / 1000.0;
		// String.format uses the default locale, so the decimal separator may be a comma.
		String secs = String.format("%.3fs", seconds);
		// When hours are shown, minutes are shown too, even when they are zero.
		if (hours != 0) return hours + "h " + minutes + "m " + secs;
		if (minutes != 0) return minutes + "m " + secs;
		return secs;
	}

	/** The time since the start, formatted. */
	public static String formatElapsed(long startMillis) {
		return formatDuration(nowMillis() - startMillis);
	}

	/** The time between two instants, formatted. */
	public static String formatInterval(long fromMillis, long toMillis) {
		return formatDuration(toMillis - fromMillis);
	}

	/** The label followed by the time since the start. */
	public static String elapsed(String label, long startMillis) {
		return label + " " + formatElapsed(startMillis);
	}

	public static void logElapsed(String label, long startMillis) {
		logger.info(elapsed(label, startMillis));
	}

	public static void logTiming(String label, long startMillis) {
		logger.debug(elapsed(label, startMillis));
	}

	public static void timing(String label, long startMillis) {
		logger.debug(elapsed(label, startMillis));
	}

	// ---- stack traces ----

	/** The throwable with its message, its stack trace and its causes, as text. */
	public static String describe(Throwable t) {
		// A null throwable gives the text "null".
		if (t == null) return "null";
		StringWriter text = new StringWriter();
		// Closing the writer flushes everything into the text before it is read.
		try (PrintWriter out = new PrintWriter(text)) {
			t.printStackTrace(out);
		}
		return text.toString();
	}

	/** The context text, then the throwable as {@link #describe(Throwable)} writes it. */
	public static String describe(Throwable t, String context) {
		return (context == null ? "" : context + System.lineSeparator()) + describe(t);
	}

	/**
	 * This and the methods below are the same as describe(Throwable).
	 */
	public static String stackTrace(Throwable t) {
		return describe(t);
	}

	public static String stackTraceOf(Throwable t) {
		return describe(t);
	}

	public static String getStackTrace(Throwable t) {
		return describe(t);
	}

	public static String stackTraceString(Throwable t) {
		return describe(t);
	}

	public static String stackTraceText(Throwable t) {
		return describe(t);
	}

	public static String toStackTrace(Throwable t) {
		return describe(t);
	}

	public static String formatStackTrace(Throwable t) {
		return describe(t);
	}

	public static String formatException(Throwable t) {
		return describe(t);
	}

	public static String formatError(Throwable t) {
		return describe(t);
	}

	public static String format(Throwable t) {
		return describe(t);
	}

	public static String toText(Throwable t) {
		return describe(t);
	}

	public static String trace(Throwable t) {
		return describe(t);
	}

	public static String of(Throwable t) {
		return describe(t);
	}

	public static String a(Throwable t) {
		return describe(t);
	}
}
