package unnamed;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.FloatPoint3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.jogamp.vecmath.Tuple3f;

/**
 * Reads and writes the entries of a shape's saved state: a position as the text line "x, y, z" (info lines) or as
 * three floats (binary state). A position may be kept in the coordinates of a frame ({@link Options2}): it is
 * stored in the frame's coordinates and read back into world coordinates.
 */
public final class EntryReader {

	private EntryReader() {
	}

	/**
	 * @param frame the frame the text is in (an {@link Options2}), or null for world coordinates
	 * @return the point the text "x, y, z" names, in world coordinates; null when the text is not a point
	 */
	public static DoublePoint3 parse(String text, Object frame) {
		ClickEvent p = Numeric.parse(text);
		if (p == null) {
			return null;
		}
		DoublePoint3 point = new DoublePoint3(p.x(), p.y(), p.z());
		return frame instanceof Options2 options ? Options2.toWorld(point, options) : point;
	}

	/** @return the point as the text "x, y, z" that {@link #parse} reads */
	public static String format(Tuple3f point) {
		return point == null ? "" : Numeric.format(new DoublePoint3(point));
	}

	/** @see #format(Tuple3f) */
	public static String describe(Tuple3f point) {
		return format(point);
	}

	/** Writes the point as three floats, in the frame's coordinates when a frame (an {@link Options2}) is given. */
	public static void write(Tuple3f point, Object frame, DataOutputStream out) throws IOException {
		Tuple3f p = point == null ? new FloatPoint3() : point;
		if (frame instanceof Options2 options) {
			DoublePoint3 local = Options2.project(p, options);
			p = new FloatPoint3((float) local.x, (float) local.y, (float) local.z);
		}
		out.writeFloat(p.x);
		out.writeFloat(p.y);
		out.writeFloat(p.z);
	}

	/**
	 * Reads a point that {@link #write(Tuple3f, Object, DataOutputStream)} wrote into the target, in world coordinates.
	 *
	 * @param source name of the source the state is read from, for the error message
	 */
	public static void read(DataInputStream in, String source, Object frame, Tuple3f target) throws IOException {
		try {
			target.set(in.readFloat(), in.readFloat(), in.readFloat());
		} catch (IOException e) {
			throw new IOException(source == null ? e.getMessage() : source + ": " + e.getMessage(), e);
		}
		if (frame instanceof Options2 options) {
			DoublePoint3 world = Options2.toWorld(new DoublePoint3(target), options);
			target.set((float) world.x, (float) world.y, (float) world.z);
		}
	}
}
