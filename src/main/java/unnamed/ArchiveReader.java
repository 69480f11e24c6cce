package unnamed;

import java.io.File;
import java.nio.file.Path;

import org.jogamp.vecmath.Quat4d;

import geom.Matrix2;

/**
 * A point-cloud archive file (E57) that a conversion reads (ImportTask, RunSettings) and whose scans are described by
 * XML elements ({@link XmlShape}): the file, and the reading of the numbers of those elements.
 */
public class ArchiveReader {

	/** The mode a scan's point reader starts in when none is given. */
	public static final int DEFAULT_MODE = 0;

	private static Flags4[] flags;

	/** The archives opened in this run, in order. */
	private static final java.util.List<ArchiveEntry> entries = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The archive file. */
	public final File file;
	/** Whether the binary section of the file is to be read too, not only its XML description. */
	public final boolean expectBinary;

	public ArchiveReader(File file, boolean expectBinary) {
		this.file = file;
		this.expectBinary = expectBinary;
		// Every reader is recorded, including those made by fromPath, and the list only grows. The
		// copy-on-write list lets other threads read a stable snapshot.
		entries.add(new ArchiveEntry(file, expectBinary));
	}

	/** The archives opened in this run, oldest first; null when none was opened. */
	public static ArchiveEntry[] getEntries() {
		// Callers get null, not an empty array, when no archive was opened.
		return entries.isEmpty() ? null : entries.toArray(new ArchiveEntry[0]);
	}

	public File getFile() {
		return file;
	}

	public static ArchiveReader fromPath(Path path, boolean expectBinary) {
		return new ArchiveReader(path.toFile(), expectBinary);
	}

	/** The state flags of the running reader; none unless set. */
	public static Flags4[] flags() {
		return flags;
	}

	/**
	 * Reads the number of an element's text ("," is read as the decimal point).
	 *
	 * @param name the element's name, for the message when the text is no number
	 * @param strict whether a text that is no number stops the reading; else it reads as NaN and is logged
	 */
	public static double readDouble(String text, String name, boolean strict) {
		try {
			// Whitespace around the number is dropped before parsing.
			return NumberParser.parse(text == null ? "" : text.trim()).doubleValue();
		} catch (NumberFormatException e) {
			if (strict) {
				// The message holds the element's name and the raw text, but not the parser's own
				// exception.
				throw new NumberFormatException(name + ": " + text);
			}
			Log.logger.error(name + ": " + text);
			return Double.NaN;
		}
	}

	public static float readFloat(String text, String name, boolean strict) {
		// NaN stays NaN. A value beyond the float range becomes infinity.
		return (float) readDouble(text, name, strict);
	}

	/** The rotation of a scan's pose, given as its quaternion (w, x, y, z). */
	public static Matrix2 buildMatrix(float w, float x, float y, float z) {
		Matrix2 rotation = new Matrix2();
		// Quat4d takes x, y, z, w while this method takes w first; keep the order when changing
		// either side.
		rotation.set(new Quat4d(x, y, z, w));
		return rotation;
	}
}
