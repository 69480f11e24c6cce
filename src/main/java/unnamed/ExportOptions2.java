package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;

/**
 * The export rules of a scene node or link record: six {@link Axis} rows (title, enabled, visible and three
 * values), saved with the node. The forms name the rows primary to senary, the slider window first to sixth and
 * the part window a to f: each name of a row stands for the same object.
 */
public class ExportOptions2 {

	public final Axis primary = new Axis();
	public final Axis secondary = new Axis();
	public final Axis tertiary = new Axis();
	public final Axis quaternary = new Axis();
	public final Axis quinary = new Axis();
	public final Axis senary = new Axis();

	/**
	 * These are aliases, not copies: a change made through first or a changes primary too.
	 */
	public final Axis first = primary, second = secondary, third = tertiary, fourth = quaternary, fifth = quinary,
			sixth = senary;
	public final Axis a = primary, b = secondary, c = tertiary, d = quaternary, e = quinary, f = senary;

	/**
	 * This is the stream order: write, writeLegacy and read all walk the rows in it.
	 */
	private Axis[] all() {
		return new Axis[] {primary, secondary, tertiary, quaternary, quinary, senary};
	}

	/** Writes the rules: per rule its title, switches and values. */
	public void write(DataOutputStream out, String version, boolean serialize, Path path) throws IOException {
		for (AxisParam p : all()) {
			// A null title is written as an empty one, so it reads back empty rather than null.
			out.writeUTF(p.title == null ? "" : p.title);
			writeValues(out, p);
		}
	}

	/** Writes the rules in the old form, without titles. */
	public void writeLegacy(DataOutputStream out, String version, boolean serialize, Path path) throws IOException {
		// This form has no titles, while read expects a title before each row.
		for (AxisParam p : all())
			writeValues(out, p);
	}

	/** Reads the rules {@link #write} wrote. */
	public void read(DataInputStream in, String version) throws IOException {
		for (AxisParam p : all()) {
			String title = in.readUTF();
			// Arguments are evaluated left to right, so the two booleans and three floats come
			// back in the order writeValues wrote them.
			p.set(title, in.readBoolean(), in.readBoolean(), in.readFloat(), in.readFloat(), in.readFloat());
		}
	}

	/**
	 * Each row takes 1 + 1 bytes of switches and 3 × 4 bytes of floats, 14 bytes; write adds a
	 * 2-byte title length and the title's bytes before it.
	 */
	private static void writeValues(DataOutputStream out, AxisParam p) throws IOException {
		out.writeBoolean(p.enabled);
		out.writeBoolean(p.visible);
		out.writeFloat(p.first);
		out.writeFloat(p.second);
		out.writeFloat(p.third);
	}
}
